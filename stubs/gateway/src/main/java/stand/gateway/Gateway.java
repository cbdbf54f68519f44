// Stand-in for the app's GraphQL gateway backend: runs the app's operations over its schema against data.json.
package stand.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.language.StringValue;
import graphql.language.IntValue;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLEnumType;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLSchema;
import graphql.schema.GraphQLType;
import graphql.schema.GraphQLTypeUtil;
import graphql.schema.idl.FieldWiringEnvironment;
import graphql.schema.idl.InterfaceWiringEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeRuntimeWiring;
import graphql.schema.idl.UnionWiringEnvironment;
import graphql.schema.idl.WiringFactory;
import graphql.TypeResolutionEnvironment;
import graphql.schema.TypeResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/** Loopback GraphQL server answering POST {query, variables, operationName} on any path. */
public final class Gateway {
    public static final int DEFAULT_PORT = 18081;
    private static HttpServer server;

    /** Content by kind ("movies", "series", ...) and every entity by id. */
    private final Map<String, List<Map<String, Object>>> data;
    private final Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
    private final Map<String, UserState> users = new ConcurrentHashMap<>();
    private final GraphQL graphQL;

    /** What one signed-in user has changed. */
    static final class UserState {
        final Map<String, String> favorites = new LinkedHashMap<>(); // id -> FavoriteType
        final List<String> searchHistory = new ArrayList<>();
        final List<Map<String, Object>> continueWatching = new ArrayList<>();
        final Set<String> seen = ConcurrentHashMap.newKeySet();
        final List<Map<String, Object>> profiles = new ArrayList<>();
        String activeProfileId;
    }

    private static final Map<String, String> KINDS = Map.of("movies", "Movie", "series", "Series", "episodes", "Episode",
            "clips", "Clip", "sportEvents", "SportEvent", "channels", "Channel", "seasons", "Season", "pages", "Page",
            "panels", "", "polls", "");

    @SuppressWarnings("unchecked")
    Gateway() {
        Map<String, Object> raw = new Gson().fromJson(read("data.json"), new TypeToken<Map<String, Object>>() { }.getType());
        raw.remove("_comment");
        data = (Map<String, List<Map<String, Object>>>) (Map<String, ?>) raw;
        data.forEach((kind, list) -> {
            if (!KINDS.containsKey(kind)) return;
            for (Map<String, Object> e : list) {
                if (!KINDS.get(kind).isEmpty()) e.put("__typename", KINDS.get(kind));
                byId.put((String) e.get("id"), e);
            }
        });
        for (Map<String, Object> season : data.get("seasons")) {
            for (Object ep : (List<Object>) season.get("episodes")) {
                byId.get(ep).put("seasonId", season.get("id"));
                byId.get(ep).put("seriesId", season.get("seriesId"));
            }
        }
        GraphQLSchema schema = new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(read("schema.graphqls")), wiring());
        graphQL = GraphQL.newGraphQL(schema).build();
    }

    private static String read(String resource) {
        try (InputStream in = Gateway.class.getClassLoader().getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    // ---- server

    public static synchronized void start(int port) throws IOException {
        Gateway gateway = new Gateway();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", gateway::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("gateway stand-in on http://127.0.0.1:" + port + "/graphql");
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"errors\":[{\"message\":\"POST only\"}]}");
            return;
        }
        if (exchange.getRequestURI().getPath().endsWith("/update")) {
            update(exchange);
            return;
        }
        Map<String, Object> body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
        Object vars = body.get("variables");
        String entitlements = exchange.getRequestHeaders().getFirst("user-entitlements");
        String user = subject(exchange.getRequestHeaders().getFirst("Authorization"));
        ExecutionInput input = ExecutionInput.newExecutionInput()
                .query((String) body.get("query"))
                .operationName((String) body.get("operationName"))
                .variables(vars instanceof Map ? (Map<String, Object>) vars : Map.of())
                .graphQLContext(Map.of("user", user == null ? "" : user,
                        "profile", String.valueOf(profileClaim(exchange.getRequestHeaders().getFirst("Authorization"))),
                        "entitlements", entitlements == null ? "" : entitlements))
                .build();
        ExecutionResult result = graphQL.execute(input);
        reply(exchange, 200, new Gson().newBuilder().serializeNulls().create().toJson(result.toSpecification()));
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The bearer token's subject: the "sub" claim of a JWT, else the token itself. */
    static String subject(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String token = authorization.substring(7).trim();
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                JsonObject claims = new Gson().fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
                if (claims != null && claims.has("sub")) return claims.get("sub").getAsString();
            } catch (RuntimeException ignored) {
                // not a JWT: the whole token names the user
            }
        }
        return token.isEmpty() ? null : token;
    }

    /** The profile a JWT bearer token was issued for (the account backend's "profileId" claim), or null. */
    static String profileClaim(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String[] parts = authorization.substring(7).trim().split("\\.");
        if (parts.length != 3) return null;
        try {
            JsonObject claims = new Gson().fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
            return claims != null && claims.has("profileId") ? claims.get("profileId").getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- the player's progress (Wire tracking: POST {client}/update with a bearer token, {client}/anonymous/update)

    /**
     * A signed-in viewer's sessionStart, progress or sessionEnd update of a movie, episode or sport event (videoId,
     * position and duration in ms) puts it first in that user's continue watching with the progress it reports.
     * An anonymous update is taken and kept for no one.
     */
    @SuppressWarnings("unchecked")
    private void update(HttpExchange exchange) throws IOException {
        Map<String, Object> body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
        String user = exchange.getRequestURI().getPath().endsWith("/anonymous/update") ? null
                : subject(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null && !exchange.getRequestURI().getPath().endsWith("/anonymous/update")) {
            reply(exchange, 401, "{\"message\":\"Not signed in\"}");
            return;
        }
        Map<String, Object> media = body == null ? null : byId.get(String.valueOf(body.get("videoId")));
        String item = media == null ? null : Map.of("Movie", "movie", "Episode", "episode", "SportEvent", "sportEvent").get(media.get("__typename"));
        if (user != null && item != null && body.get("position") instanceof Number && body.get("duration") instanceof Number) {
            String id = (String) media.get("id");
            double position = ((Number) body.get("position")).doubleValue();
            double duration = ((Number) body.get("duration")).doubleValue();
            double percent = duration > 0 ? Math.min(100.0, 100.0 * position / duration) : 0.0;
            long minutesLeft = (long) Math.ceil(Math.max(0.0, duration - position) / 60_000.0);
            Map<String, Object> entry = new HashMap<>(Map.of("continueWatchingEntryId", "cw-" + id, "mediaId", id,
                    "progress", Map.of("percent", percent, "timeLeft", minutesLeft + " min left", "position", position / 1000.0),
                    "media", Map.of("__typename", "ContinueWatching" + media.get("__typename") + "Item", item, id)));
            UserState state = state(user, profileClaim(exchange.getRequestHeaders().getFirst("Authorization")));
            synchronized (state) {
                state.continueWatching.removeIf(e -> id.equals(e.get("mediaId")));
                state.continueWatching.add(0, entry);
            }
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    // ---- wiring

    private RuntimeWiring wiring() {
        TypeResolver byTypename = (TypeResolutionEnvironment env) ->
                env.getSchema().getObjectType((String) ((Map<?, ?>) env.getObject()).get("__typename"));
        return RuntimeWiring.newRuntimeWiring()
                .scalar(dateScalar())
                .wiringFactory(new WiringFactory() {
                    @Override public boolean providesTypeResolver(UnionWiringEnvironment env) { return true; }
                    @Override public TypeResolver getTypeResolver(UnionWiringEnvironment env) { return byTypename; }
                    @Override public boolean providesTypeResolver(InterfaceWiringEnvironment env) { return true; }
                    @Override public TypeResolver getTypeResolver(InterfaceWiringEnvironment env) { return byTypename; }
                    @Override public DataFetcher<?> getDefaultDataFetcher(FieldWiringEnvironment env) { return Gateway.this::property; }
                })
                .type(TypeRuntimeWiring.newTypeWiring("Query")
                        .dataFetcher("page", env -> entity(env.getArgument("id"), "Page"))
                        .dataFetcher("panel", env -> entity(env.getArgument("id"), null))
                        .dataFetcher("media", env -> entity(env.getArgument("id"), null))
                        .dataFetcher("season", env -> entity(env.getArgument("id"), "Season"))
                        .dataFetcher("channel", env -> entity(env.getArgument("id"), "Channel"))
                        .dataFetcher("pageList", env -> single("pageLists", env.getArgument("id")))
                        .dataFetcher("menu", env -> single("menus", env.getArgument("id")))
                        .dataFetcher("channels", env -> data.get("channels"))
                        .dataFetcher("epg", env -> property(env, entity(env.getArgument("channelId"), "Channel"), "epg"))
                        .dataFetcher("tableau", this::tableau)
                        .dataFetcher("listSearch", this::listSearch)
                        .dataFetcher("searchHistory", env -> searchHistory(env, input(env)))
                        .dataFetcher("popularMedia", env -> Map.of("items", slice(data.get("popular"), input(env))))
                        .dataFetcher("mediaIndex", env -> Map.of())
                        .dataFetcher("favorites", this::favorites)
                        .dataFetcher("endScreen", this::endScreen)
                        .dataFetcher("pollsConfiguration", env -> Map.of("maxAge", 60, "configVersion", 1))
                        .dataFetcher("polls", this::polls)
                        .dataFetcher("user", env -> user(env))
                        .dataFetcher("avatars", env -> data.get("avatars").stream().map(a -> a.get("url")).collect(Collectors.toList()))
                        .dataFetcher("terms", env -> data.get("terms"))
                        .dataFetcher("misc", env -> data.get("misc").get(0)))
                .type(TypeRuntimeWiring.newTypeWiring("Mutation")
                        .dataFetcher("addFavorite", env -> favorite(env, true))
                        .dataFetcher("removeFavorite", env -> favorite(env, false))
                        .dataFetcher("markAsSeen", this::markAsSeen)
                        .dataFetcher("removeFromContinueWatching", this::removeFromContinueWatching)
                        .dataFetcher("addSearchHistoryItem", this::addSearchHistoryItem)
                        .dataFetcher("clearSearchHistory", env -> {
                            state(env).searchHistory.clear();
                            return Map.of("__typename", "SearchHistoryMutationSuccessResponse");
                        })
                        .dataFetcher("addProfile", env -> profile(env, "add"))
                        .dataFetcher("updateProfile", env -> profile(env, "update"))
                        .dataFetcher("removeProfile", env -> profile(env, "remove")))
                .type(TypeRuntimeWiring.newTypeWiring("MediaIndex").dataFetcher("contentList", this::mediaIndex))
                .type(TypeRuntimeWiring.newTypeWiring("SearchHistoryMutationSuccessResponse")
                        .dataFetcher("searchHistory", env -> searchHistory(env, input(env))))
                .build();
    }

    private static GraphQLScalarType dateScalar() {
        return GraphQLScalarType.newScalar().name("Date").coercing(new Coercing<Object, Object>() {
            @Override public Object serialize(Object value) { return value; }
            @Override public Object parseValue(Object input) { return input; }
            @Override public Object parseLiteral(Object input) {
                return input instanceof IntValue ? ((IntValue) input).getValue().longValue() : ((StringValue) input).getValue();
            }
        }).build();
    }

    // ---- generic field resolution

    private Object property(DataFetchingEnvironment env) {
        return property(env, env.getSource(), env.getField().getName());
    }

    /**
     * Reads a field from a stored map and shapes it for the field's type: ids become the entities they name, ISO strings
     * become DateTime, seconds become Duration, urls become Image, text becomes Synopsis; paged lists honour their input.
     */
    @SuppressWarnings("unchecked")
    private Object property(DataFetchingEnvironment env, Object source, String name) {
        Map<String, Object> src = (Map<String, Object>) source;
        GraphQLOutputType type = env.getFieldType();
        String typeName = ((graphql.schema.GraphQLNamedType) GraphQLTypeUtil.unwrapAll(type)).getName();
        switch (name) {
            case "access":
                return Map.of("hasAccess", hasAccess(env, src));
            case "isFavorite":
                return isUser(env) ? state(env).favorites.containsKey(src.get("id")) : null;
            case "progress":
                if (!src.containsKey("progress")) return progress(env, (String) src.get("id"));
                break;
            case "content":
                if (src.containsKey("__typename") && !"Page".equals(src.get("__typename"))) return panelContent(env, src);
                if ("Page".equals(src.get("__typename"))) {
                    Map<String, Object> page = paged(src.get("panels"), input(env), "panels");
                    page.put("panels", ((List<Object>) page.get("panels")).stream().map(id -> entity(id, null)).collect(Collectors.toList()));
                    return page;
                }
                break;
            case "episodes":
                if ("Season".equals(src.get("__typename"))) return episodes(env, src);
                break;
            case "series":
                if ("Episode".equals(src.get("__typename"))) return entity(src.get("seriesId"), "Series");
                break;
            case "allSeasonLinks":
                return seasonsOf(src).stream().map(s -> Map.of("id", s.get("id"), "title", s.get("title"), "seasonId", s.get("id"),
                        "numberOfEpisodes", ((List<?>) s.get("episodes")).size())).collect(Collectors.toList());
            case "numberOfAvailableSeasons":
                return seasonsOf(src).size();
            case "numberOfEpisodes":
                if (src.containsKey("episodes")) return ((List<?>) src.get("episodes")).size();
                break;
            case "suggestedEpisode":
                return suggestedEpisode(env, src);
            case "hasPanels":
                return src.get("cdpPanels") != null;
            case "panels":
                if (src.containsKey("cdpPanels") || "Movie".equals(src.get("__typename")) || "Series".equals(src.get("__typename"))) {
                    List<Object> ids = (List<Object>) src.getOrDefault("cdpPanels", List.of());
                    return Map.of("items", slice(ids, input(env)).stream().map(id -> entity(id, null)).collect(Collectors.toList()));
                }
                break;
            case "recommendations":
                if (src.containsKey("__typename")) return recommendations(env, src);
                break;
            case "endScreenLoadThreshold":
                // Seconds into the playback stand-in's 4 s stream, before its end credits (its last second).
                return src.getOrDefault(name, 1);
            default:
                break;
        }
        Object value = src.get(name);
        if ("SportEvent".equals(src.get("__typename")) && "DateTime".equals(typeName) && value != null) value = onToday((String) value);
        return shape(value, type, typeName, name, src);
    }

    @SuppressWarnings("unchecked")
    private Object shape(Object value, GraphQLType type, String typeName, String name, Map<String, Object> src) {
        if (value == null) {
            if (!(type instanceof GraphQLNonNull)) return null;
            GraphQLType inner = ((GraphQLNonNull) type).getWrappedType();
            if (inner instanceof GraphQLList) return List.of();
            if (inner instanceof GraphQLEnumType) return ((GraphQLEnumType) inner).getValues().get(0).getName();
            switch (typeName) {
                case "Boolean": return false;
                case "Int": return 0;
                case "Float": return 0.0;
                case "String": case "ID": return "slug".equals(name) ? src.get("id") : "";
                default: return new LinkedHashMap<>();
            }
        }
        GraphQLType bare = GraphQLTypeUtil.unwrapNonNull(type);
        if (bare instanceof GraphQLList && value instanceof List) {
            GraphQLType element = ((GraphQLList) bare).getWrappedType();
            return ((List<Object>) value).stream().map(v -> shape(v, element, typeName, name, src)).collect(Collectors.toList());
        }
        if (value instanceof Double && ("Int".equals(typeName))) return ((Double) value).intValue();
        if (!(value instanceof String) && !(value instanceof Number) || bare instanceof GraphQLScalarType || bare instanceof GraphQLEnumType) {
            return value;
        }
        switch (typeName) {
            case "DateTime": return dateTime((String) value);
            case "Duration": {
                int seconds = ((Number) value).intValue();
                return Map.of("seconds", seconds, "readableShort", (seconds / 60) + " min");
            }
            case "Image": return Map.of("id", Integer.toHexString(value.hashCode()), "source", value);
            case "Synopsis": case "EpgSynopsis": return Map.of("brief", value, "medium", value, "long", value);
            default:
                if (typeName.endsWith("Images")) {
                    Map<String, Object> all = new HashMap<>();
                    for (String key : List.of("main16x9", "main16x9Annotated", "cover2x3", "poster2x3", "logo", "brandLogo", "image16x9", "image2x3", "image4x3")) {
                        all.put(key, value + "/" + key + ".jpg");
                    }
                    return all;
                }
                return entity(value, null);
        }
    }

    private static Map<String, Object> dateTime(String iso) {
        Instant at = Instant.parse(iso);
        return Map.of("isoString", iso,
                "readableDate", DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH).withZone(ZoneOffset.UTC).format(at),
                "readableDateTime", DateTimeFormatter.ofPattern("d MMM HH:mm", Locale.ENGLISH).withZone(ZoneOffset.UTC).format(at));
    }

    /** An entity by id; an unknown id (or one of another type) is a GraphQL error. */
    private Map<String, Object> entity(Object id, String expectedType) {
        Map<String, Object> e = byId.get(String.valueOf(id));
        if (e == null || expectedType != null && !expectedType.equals(e.get("__typename"))) {
            throw new IllegalArgumentException("Not found: " + id);
        }
        return e;
    }

    private Map<String, Object> single(String kind, Object id) {
        return data.get(kind).stream().filter(e -> e.get("id").equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Not found: " + id));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> input(DataFetchingEnvironment env) {
        Object input = env.getArgument("input");
        return input instanceof Map ? (Map<String, Object>) input : Map.of();
    }

    private static <T> List<T> slice(List<T> list, Map<String, Object> input) {
        int offset = ((Number) input.getOrDefault("offset", 0)).intValue();
        int limit = ((Number) input.getOrDefault("limit", list.size())).intValue();
        return list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + Math.max(limit, 0)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> paged(Object items, Map<String, Object> input, String key) {
        List<Object> all = items == null ? List.of() : (List<Object>) items;
        List<Object> page = slice(all, input);
        int offset = ((Number) input.getOrDefault("offset", 0)).intValue();
        boolean more = offset + page.size() < all.size();
        Map<String, Object> pageInfo = new HashMap<>();
        pageInfo.put("hasNextPage", more);
        pageInfo.put("nextPageOffset", more ? offset + page.size() : null);
        pageInfo.put("totalCount", all.size());
        pageInfo.put("pageSize", page.size());
        Map<String, Object> result = new HashMap<>();
        result.put("pageInfo", pageInfo);
        result.put(key, page);
        return result;
    }

    // ---- panels, seasons, series

    @SuppressWarnings("unchecked")
    private Map<String, Object> panelContent(DataFetchingEnvironment env, Map<String, Object> panel) {
        if ("ContinueWatchingPanel".equals(panel.get("__typename"))) {
            return paged(isUser(env) ? new ArrayList<>(state(env).continueWatching) : List.of(), input(env), "items");
        }
        // Stored items name their media by id under the item's field (movie, series, clip, ...).
        return paged(panel.get("items"), input(env), "items");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> episodes(DataFetchingEnvironment env, Map<String, Object> season) {
        Map<String, Object> input = input(env);
        List<Map<String, Object>> eps = ((List<Object>) season.get("episodes")).stream().map(id -> entity(id, "Episode")).collect(Collectors.toList());
        Comparator<Map<String, Object>> byNumber = Comparator.comparingDouble(e -> ((Number) e.get("episodeNumber")).doubleValue());
        eps.sort("DESC".equals(input.get("sortOrder")) ? byNumber.reversed() : byNumber);
        Map<String, Object> result = paged(eps, input, "items");
        result.put("initialSortOrder", input.getOrDefault("sortOrder", "ASC") == null ? "ASC" : input.getOrDefault("sortOrder", "ASC"));
        return result;
    }

    private List<Map<String, Object>> seasonsOf(Map<String, Object> series) {
        return data.get("seasons").stream().filter(s -> series.get("id").equals(s.get("seriesId"))).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private Object suggestedEpisode(DataFetchingEnvironment env, Map<String, Object> series) {
        Set<String> seen = isUser(env) ? state(env).seen : Set.of();
        for (Map<String, Object> season : seasonsOf(series)) {
            for (Object id : (List<Object>) season.get("episodes")) {
                if (!seen.contains(id)) {
                    return Map.of("id", id, "humanCallToAction", "Watch", "episode", entity(id, "Episode"));
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Object recommendations(DataFetchingEnvironment env, Map<String, Object> media) {
        Map<String, Object> input = input(env);
        Object types = input.get("types");
        List<Object> wanted = types instanceof List ? (List<Object>) types : types == null ? List.of("MOVIE", "SERIES") : List.of(types);
        List<Object> items = new ArrayList<>();
        for (String kind : List.of("MOVIE", "SERIES", "CLIP")) {
            if (!wanted.contains(kind)) continue;
            String key = kind.equals("MOVIE") ? "movies" : kind.equals("SERIES") ? "series" : "clips";
            String field = kind.equals("MOVIE") ? "movie" : kind.equals("SERIES") ? "series" : "clip";
            String typename = kind.equals("MOVIE") ? "RecommendedMovie" : kind.equals("SERIES") ? "RecommendedSeries" : "RecommendedClip";
            for (Map<String, Object> other : data.get(key)) {
                if (!other.get("id").equals(media.get("id"))) items.add(Map.of("__typename", typename, field, other.get("id")));
            }
        }
        return Map.of("items", slice(items, input));
    }

    private boolean hasAccess(DataFetchingEnvironment env, Map<String, Object> media) {
        @SuppressWarnings("unchecked")
        Map<String, Object> upsell = (Map<String, Object>) media.get("upsell");
        if (upsell == null) return true;
        String entitlements = env.getGraphQlContext().get("entitlements");
        return List.of(entitlements.split(",")).contains(String.valueOf(upsell.get("tierId")));
    }

    // ---- users

    private static boolean isUser(DataFetchingEnvironment env) {
        return !((String) env.getGraphQlContext().get("user")).isEmpty();
    }

    private UserState state(DataFetchingEnvironment env) {
        String user = env.getGraphQlContext().get("user");
        if (user.isEmpty()) throw new IllegalStateException("Not signed in");
        return state(user, env.getGraphQlContext().get("profile"));
    }

    private UserState state(String user, String profile) {
        UserState userState = users.computeIfAbsent(user, u -> {
            UserState state = new UserState();
            Map<String, Object> main = new HashMap<>(Map.of("id", UUID.randomUUID().toString(), "name", "Main",
                    "avatarUrl", data.get("avatars").get(0).get("url"), "isChild", false));
            state.profiles.add(main);
            state.activeProfileId = (String) main.get("id");
            return state;
        });
        // A session issued for one of the user's profiles (a profile picked in the app) makes that profile the active one.
        synchronized (userState) {
            if (userState.profiles.stream().anyMatch(p -> p.get("id").equals(profile))) userState.activeProfileId = profile;
        }
        return userState;
    }

    private Map<String, Object> user(DataFetchingEnvironment env) {
        UserState state = state(env);
        Map<String, Object> user = new HashMap<>(profiles(state));
        user.put("activePackage", data.get("packages").get(0));
        return user;
    }

    private static Map<String, Object> profiles(UserState state) {
        Map<String, Object> result = new HashMap<>();
        result.put("profiles", new ArrayList<>(state.profiles));
        result.put("activeProfile", state.profiles.stream().filter(p -> p.get("id").equals(state.activeProfileId)).findFirst().orElse(null));
        return result;
    }

    private Object progress(DataFetchingEnvironment env, String mediaId) {
        if (!isUser(env)) return null;
        return state(env).continueWatching.stream().filter(e -> mediaId.equals(e.get("mediaId")))
                .map(e -> e.get("progress")).findFirst().orElse(null);
    }

    private Object favorites(DataFetchingEnvironment env) {
        UserState state = state(env);
        Map<String, Object> input = input(env);
        Object types = input.get("types");
        List<Object> items = new ArrayList<>();
        state.favorites.forEach((id, type) -> {
            if (types == null || ((List<?>) types).contains(type)) items.add(favoriteItem(id, type));
        });
        return paged(items, input, "items");
    }

    private Map<String, Object> favoriteItem(String id, String type) {
        String field = type.toLowerCase(Locale.ROOT);
        return Map.of("__typename", "Favorite" + type.charAt(0) + field.substring(1) + "Item", field, entity(id, null));
    }

    private Object favorite(DataFetchingEnvironment env, boolean add) {
        Map<String, Object> input = env.getArgument("favorite");
        String id = (String) input.get("id");
        String type = (String) input.get("type");
        entity(id, type.charAt(0) + type.substring(1).toLowerCase(Locale.ROOT));
        UserState state = state(env);
        synchronized (state) {
            if (add) state.favorites.put(id, type); else state.favorites.remove(id);
        }
        return Map.of("favorite", favoriteItem(id, type));
    }

    private Object markAsSeen(DataFetchingEnvironment env) {
        String id = (String) ((Map<?, ?>) env.getArgument("input")).get("id");
        Map<String, Object> media = entity(id, null);
        UserState state = state(env);
        synchronized (state) {
            state.seen.add(id);
            state.continueWatching.removeIf(e -> id.equals(e.get("mediaId")));
            Map<String, Object> next = null;
            if ("Episode".equals(media.get("__typename"))) {
                Object suggested = suggestedEpisode(env, entity(media.get("seriesId"), "Series"));
                if (suggested != null) {
                    String nextId = (String) ((Map<?, ?>) suggested).get("id");
                    next = new HashMap<>(Map.of("continueWatchingEntryId", "cw-" + nextId, "mediaId", nextId,
                            "progress", Map.of("percent", 0.0, "timeLeft", "", "position", 0.0),
                            "media", Map.of("__typename", "ContinueWatchingEpisodeItem", "episode", nextId)));
                    state.continueWatching.add(0, next);
                }
            }
            Map<String, Object> result = new HashMap<>();
            result.put("nextEntry", next);
            return result;
        }
    }

    private Object removeFromContinueWatching(DataFetchingEnvironment env) {
        String entryId = env.getArgument("continueWatchingEntryId");
        UserState state = state(env);
        synchronized (state) {
            if (!state.continueWatching.removeIf(e -> entryId.equals(e.get("continueWatchingEntryId")))) {
                throw new IllegalArgumentException("Not found: " + entryId);
            }
        }
        return Map.of("continueWatchingEntryId", entryId);
    }

    private Object addSearchHistoryItem(DataFetchingEnvironment env) {
        Map<String, Object> input = env.getArgument("input");
        String id = (String) input.get("query");
        entity(id, null);
        UserState state = state(env);
        synchronized (state) {
            state.searchHistory.remove(id);
            state.searchHistory.add(0, id);
        }
        return Map.of("__typename", "SearchHistoryMutationSuccessResponse");
    }

    @SuppressWarnings("unchecked")
    private Object searchHistory(DataFetchingEnvironment env, Map<String, Object> input) {
        List<Object> types = (List<Object>) input.get("types");
        List<Object> items = state(env).searchHistory.stream().map(id -> entity(id, null))
                .filter(e -> types == null || types.contains(searchType(e))).map(Gateway::asSearchItem).collect(Collectors.toList());
        return paged(items, input, "items");
    }

    private static Object asSearchItem(Map<String, Object> e) {
        return "Page".equals(e.get("__typename")) ? withTypename(e, "PageReference") : e;
    }

    private static String searchType(Map<String, Object> e) {
        switch ((String) e.get("__typename")) {
            case "Movie": return "MOVIE";
            case "Series": return "SERIES";
            case "Clip": return "CLIP";
            case "SportEvent": return "SPORT_EVENT";
            default: return "PAGE";
        }
    }

    private Object profile(DataFetchingEnvironment env, String action) {
        UserState state = state(env);
        synchronized (state) {
            if ("remove".equals(action)) {
                String id = env.getArgument("id");
                if (!state.profiles.removeIf(p -> p.get("id").equals(id))) throw new IllegalArgumentException("Not found: " + id);
                if (id.equals(state.activeProfileId)) state.activeProfileId = state.profiles.isEmpty() ? null : (String) state.profiles.get(0).get("id");
                return profiles(state);
            }
            Map<String, Object> input = env.getArgument("input");
            Map<String, Object> profile;
            if ("add".equals(action)) {
                profile = new HashMap<>();
                profile.put("id", UUID.randomUUID().toString());
                state.profiles.add(profile);
            } else {
                profile = state.profiles.stream().filter(p -> p.get("id").equals(input.get("id"))).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Not found: " + input.get("id")));
            }
            profile.put("name", input.get("name"));
            profile.put("avatarUrl", input.get("avatarUrl"));
            profile.put("isChild", Boolean.TRUE.equals(input.get("isChild")));
            profile.put("yearOfBirth", input.get("yearOfBirth"));
            return profiles(state);
        }
    }

    // ---- search, tableau, index, end screen, polls

    @SuppressWarnings("unchecked")
    private Object listSearch(DataFetchingEnvironment env) {
        Map<String, Object> input = input(env);
        String query = ((String) input.get("query")).toLowerCase(Locale.ROOT);
        List<Object> types = (List<Object>) input.get("types");
        Map<String, Integer> counts = new LinkedHashMap<>(Map.of("clips", 0, "movies", 0, "pages", 0, "series", 0, "sportEvents", 0));
        List<Object> items = new ArrayList<>();
        for (String kind : List.of("movies", "series", "clips", "sportEvents", "pages")) {
            for (Map<String, Object> e : data.get(kind)) {
                if (!String.valueOf(e.get("title")).toLowerCase(Locale.ROOT).contains(query)) continue;
                counts.merge(kind, 1, Integer::sum);
                if (types.contains(searchType(e))) items.add(asSearchItem(e));
            }
        }
        Map<String, Object> result = paged(items, input, "items");
        Map<String, Object> pageInfo = (Map<String, Object>) result.get("pageInfo");
        pageInfo.put("totalCountAll", counts);
        return result;
    }

    private Object tableau(DataFetchingEnvironment env) {
        Map<String, Object> input = input(env);
        long from = toMillis(input.get("from"));
        long to = toMillis(input.get("to"));
        return data.get("sportEvents").stream().filter(e -> {
            long at = Instant.parse(onToday((String) e.get("playableFrom"))).toEpochMilli();
            return at >= from && at < to;
        }).map(e -> Map.of("__typename", "TableauSportItem", "sportEvent", e)).collect(Collectors.toList());
    }

    /** The day data.json's sport events begin on (the cup final's), served as today. */
    private static final LocalDate SPORT_DAY = LocalDate.of(2024, 5, 20);

    /**
     * A stored sport event date moved by whole days so that SPORT_DAY falls on today, on the Helsinki calendar that the
     * app's tableau asks its days by; computed at each answer, so the events stay on today's tab whatever day it is.
     */
    private static String onToday(String iso) {
        return Instant.parse(iso).plus(ChronoUnit.DAYS.between(SPORT_DAY, LocalDate.now(ZoneId.of("Europe/Helsinki"))), ChronoUnit.DAYS).toString();
    }

    private static long toMillis(Object date) {
        return date instanceof Number ? ((Number) date).longValue() : Instant.parse(String.valueOf(date)).toEpochMilli();
    }

    private Object mediaIndex(DataFetchingEnvironment env) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> e : data.get("movies")) items.add(Map.of("__typename", "MediaIndexMovieItem", "movie", e, "letter", letter(e)));
        for (Map<String, Object> e : data.get("series")) items.add(Map.of("__typename", "MediaIndexSeriesItem", "series", e, "letter", letter(e)));
        items.sort(Comparator.comparing(i -> (String) i.get("letter")));
        return paged(items, input(env), "items");
    }

    private static String letter(Map<String, Object> e) {
        return String.valueOf(e.get("title")).substring(0, 1).toUpperCase(Locale.ROOT);
    }

    @SuppressWarnings("unchecked")
    private Object endScreen(DataFetchingEnvironment env) {
        Map<String, Object> media = entity(env.getArgument("id"), null);
        Object next = null;
        if ("Episode".equals(media.get("__typename"))) {
            Map<String, Object> series = entity(media.get("seriesId"), "Series");
            List<Object> all = seasonsOf(series).stream().flatMap(s -> ((List<?>) s.get("episodes")).stream()).collect(Collectors.toList());
            int at = all.indexOf(media.get("id"));
            next = at + 1 < all.size() ? entity(all.get(at + 1), "Episode") : series.get("upcomingEpisode");
        }
        List<Object> items = new ArrayList<>();
        data.get("movies").stream().filter(m -> m != media).limit(3).forEach(m -> items.add(Map.of("__typename", "EndScreenRecommendedMovie", "movie", m)));
        data.get("series").stream().limit(3).forEach(s -> items.add(Map.of("__typename", "EndScreenRecommendedSeries", "series", s)));
        Map<String, Object> result = new HashMap<>();
        result.put("nextContent", next instanceof Map && !((Map<?, ?>) next).containsKey("__typename")
                ? withTypename((Map<String, Object>) next, "UpcomingEpisode") : next);
        result.put("recommendations", Map.of("items", items));
        return result;
    }

    private static Map<String, Object> withTypename(Map<String, Object> map, String typename) {
        Map<String, Object> copy = new HashMap<>(map);
        copy.put("__typename", typename);
        return copy;
    }

    @SuppressWarnings("unchecked")
    private Object polls(DataFetchingEnvironment env) {
        Map<String, Object> input = input(env);
        Map<String, Object> filter = (Map<String, Object>) input.getOrDefault("filter", Map.of());
        List<Object> items = data.get("polls").stream().filter(p -> filter.entrySet().stream()
                        .allMatch(f -> f.getValue() == null || f.getValue().equals(p.get(f.getKey()))))
                .collect(Collectors.toList());
        return Map.of("items", slice(items, input));
    }
}

/*
 * Builds a player event about one video. The constructor fills in a fixed event name, an
 * originator and a one-entry version list, and a Progress describing the asset and its position.
 * When a stream rule is given, it also fills in the viewing session and the stream limits. The
 * nested types are inner classes that only hold values, and all of them are created from this
 * constructor.
 */
package fi.welnevik.domain;

import java.util.ArrayList;
import java.util.List;

public class ViewingHistoryEvent {
    public String eventName;
    public List<String> versions;
    public Progress progress;
    public Client client;
    public StreamRules streamRules;
    public String originator;

    /**
     * Same as the full constructor with no stream rule and not live, so client and streamRules
     * stay null.
     */
    public ViewingHistoryEvent(Video video, long position, long totalTime) {
        this(video, position, totalTime, null, false);
    }

    public ViewingHistoryEvent(Video video, long position, long totalTime, StreamRule streamRule, boolean isLive) {
        eventName = "player-events";
        originator = "player";
        versions = new ArrayList<String>();
        versions.add("1.0");
        progress = new Progress(video, position, totalTime, isLive);

        if (streamRule != null) {
            client = new Client(streamRule.viewingSession);
            streamRules = new StreamRules(streamRule);
        }
    }

    public class Offset {
        public long pos;
        public long duration;

        public Offset(long position, long duration) {
            this.pos = position;
            this.duration = duration;
        }
    }

    public class Category {
        public long id;
        public String name;

        public Category(long categoryId) {
            this.id = categoryId;
            // The name is the four-letter string "null", not a null reference.
            name = "null";
        }

        public Category(long categoryId, String categoryName) {
            this.id = categoryId;
            name = categoryName;
        }
    }

    /**
     * Inside this class, Category means the inner ViewingHistoryEvent.Category, so the domain
     * category has to be named by its full package name.
     */
    public class Progress {
        public long assetId;
        public String title;
        public Offset offset;
        public Category category;
        public String playbackType;
        public boolean liveResumePossible = false;

        public Progress(Video video, long position, long totalTime, boolean isLive) {
            this.assetId = video.getId();
            this.title = video.getTitle();
            // A live event always carries offset 0 and duration 0, whatever position and totalTime
            // were passed.
            this.offset = isLive ? (new Offset(0,0)) : new Offset(position, totalTime);
            // The video carries a name only for its main category, so another category goes with
            // the "null" name.
            final fi.welnevik.domain.Category mainCategory = video.getMainCategory();
            // For example, with category id 7 and a titled main category whose id is also 7, that
            // title is used. If the main category's id is 3, category 7 gets the name "null".
            this.category = mainCategory != null && mainCategory.getId() == video.getCategoryId() && mainCategory.getTitle() != null
                    ? new Category(video.getCategoryId(), mainCategory.getTitle()) : new Category(video.getCategoryId());
            this.playbackType = isLive ? "live" : "vod";
        }
    }

    public class Client{
        public String viewingSession;

        public Client(String viewingSession){
            this.viewingSession = viewingSession;
        }
    }

    public class StreamRules{
        public int subscriptionLimitConcurrentStream;
        public String categoryLimitName;
        public int categoryLimitValue;

        /**
         * Copies the stream rule's limit count, rule name and rule limit into this event's own
         * field names.
         */
        public StreamRules(StreamRule streamRule){
            this.subscriptionLimitConcurrentStream = streamRule.maxSubscriptionStreams;
            this.categoryLimitName = streamRule.ruleName;
            this.categoryLimitValue = streamRule.ruleLimit;
        }
    }
}

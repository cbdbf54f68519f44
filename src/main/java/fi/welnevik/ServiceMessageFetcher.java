/*
 * Builds Rx streams of service messages for screens, menus and categories. fetchActiveMessages
 * pairs the fetched messages with the current user, takes one combined value and keeps only
 * recognised messages whose user and version conditions match. Every public method starts from
 * that list and then filters it by category, path or type, or reduces it to a menu summary.
 * getMenuData counts messages that have no page condition and have not been seen for the activity,
 * and ServiceMessageMenuData carries the resulting icon state and counts.
 */
package fi.welnevik;

import android.app.Activity;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.common.collect.Iterables;

import common.UserRepository;

import fi.welnevik.api.ApiWrapper;
import fi.welnevik.domain.ServiceMessage;
import fi.welnevik.domain.User;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func2;

public class ServiceMessageFetcher {
    private static final String TAG = "ServiceMessageFetcher";

    /**
     * combineLatest waits until both sources have emitted once. take(1) then ends the stream after
     * the first combined value, so later user changes do not re-emit.
     */
    private static Observable<List<ServiceMessage>> fetchActiveMessages() {
        return Observable.combineLatest(
                ApiWrapper.fetchServiceMessages(),
                UserRepository.observeUser(),
                (Func2<List<ServiceMessage>, User, Pair<List<ServiceMessage>, User>>)Pair::new
        ).take(1)
                .map(pair -> {
                    final List<ServiceMessage> messages = pair.first;
                    final User user = pair.second;

                    List<ServiceMessage> activeMessages = new ArrayList<>();

                    // A null message list yields an empty list instead of failing.
                    if(messages != null) {
                        for (ServiceMessage message : messages) {
                            // Messages whose conditions are not recognised are logged and dropped
                            // rather than shown.
                            if(message.isWhitelisted()) {
                                if (message.matchesUserCondition(user) && message.matchesVersionCondition()) {
                                    activeMessages.add(message);
                                }
                            }
                            else {
                                Log.w(TAG, "Unrecognized condition in service message: " + message.conditions);
                            }
                        }
                    }

                    return activeMessages;
                });
    }

    private static boolean isInfo(final ServiceMessage message) {
        // Null-safe, so a null message simply counts as not INFO.
        return (message != null && message.getType() == ServiceMessage.NotificationType.INFO);
    }

    private static boolean isEmergency(final ServiceMessage message) {
        return message.getType() == ServiceMessage.NotificationType.EMERGENCY;
    }

    /**
     * Any EMERGENCY message makes the icon ALERT; otherwise any pending message gives
     * NOTIFICATION. messageCount counts all pending messages and infoCount only the INFO ones, so
     * one EMERGENCY and two INFO messages give ALERT, 3, 2. A null or empty list gives NONE with
     * zero counts.
     */
    private static Observable<ServiceMessageMenuData> buildMenuData(final List<ServiceMessage> pendingMessages) {
        if (pendingMessages != null && !pendingMessages.isEmpty()) {
            int infoCount = Iterables.size(Iterables.filter(pendingMessages, message -> ServiceMessageFetcher.isInfo(message)));
            if (Iterables.any(pendingMessages, message -> isEmergency(message))) {
                return Observable.just(new ServiceMessageMenuData(ServiceMessageMenuData.IconState.ALERT, pendingMessages.size(), infoCount));
            }

            return Observable.just(new ServiceMessageMenuData(ServiceMessageMenuData.IconState.NOTIFICATION, pendingMessages.size(), infoCount));
        } else {
            return Observable.just(new ServiceMessageMenuData());
        }
    }

    private static Boolean isPendingFor(Activity activity, ServiceMessage message) {
        // A message is pending when it has no page condition and has not been marked as seen for
        // this activity.
        return !message.hasPageCondition() && !message.hasUserSeenThisServiceMessage(activity);
    }

    public static Observable<List<ServiceMessage>> getMessagesForCategory(long categoryId) {
        return fetchActiveMessages()
            .map(messages -> {
                final List<ServiceMessage> categoryMessages = new ArrayList<>();

                for (ServiceMessage message : messages) {
                    // A message matches either by its category condition or by the category path;
                    // for example, id 42 checks the path "/category/42".
                    if (message.matchesCategoryCondition(categoryId) || message.matchesPathCondition("/category/" + categoryId)) {
                        categoryMessages.add(message);
                    }
                }

                return categoryMessages;
            });
    }

    /**
     * A null filterType keeps every type. Messages with page conditions are dropped, and the rest
     * are sorted by compareMessages into one list.
     */
    public static Observable<List<ServiceMessage>> getMessagesByType(final ServiceMessage.NotificationType filterType) {
        return fetchActiveMessages()
            .take(1)
            .<ServiceMessage>flatMapIterable((head) -> head)
            .filter(message -> (filterType == null || filterType == message.getType()))
            .filter(ServiceMessageFetcher::hasNoPageCondition)
            .toSortedList(ServiceMessageFetcher::compareMessages);
    }

    /**
     * Returns true for messages that have no page condition.
     */
    private static Boolean hasNoPageCondition(ServiceMessage message) {
        return !message.hasPageCondition();
    }

    private static Integer compareMessages(ServiceMessage lhs, ServiceMessage rhs) {
        // Messages with the larger type ordinal sort first, then by published time with the newest
        // first, and undated messages go after dated ones of the same type. For example, lhs
        // ordinal 0 and rhs ordinal 2 give 2, so lhs sorts after rhs.
        int typeComparison = rhs.getType().ordinal() - lhs.getType().ordinal();
        if(typeComparison != 0) {
            return typeComparison;
        } else if (rhs.getPublished() == null) {
            return lhs.getPublished() == null ? 0 : -1;
        } else if (lhs.getPublished() == null) {
            return 1;
        }

        return rhs.getPublished().compareTo(lhs.getPublished());
    }

    public static Observable<List<ServiceMessage>> getMessagesForPath(String path) {
        return fetchActiveMessages()
            .map(messages -> {
                final List<ServiceMessage> pathMessages = new ArrayList<>();

                for (ServiceMessage message : messages) {
                    if (message.matchesPathCondition(path)) {
                        pathMessages.add(message);
                    }
                }

                return pathMessages;
            });
    }

    /**
     * Emits one ServiceMessageMenuData, built by buildMenuData from the pending messages.
     */
    public static Observable<ServiceMessageMenuData> getMenuData(Activity activity) {
        return fetchActiveMessages()
            .<ServiceMessage>flatMapIterable((head) -> head)
            .filter(message -> isPendingFor(activity, message))
            .toList().flatMap(ServiceMessageFetcher::buildMenuData);
    }

    /**
     * Immutable summary for the service message menu entry. The no-argument constructor creates
     * the empty NONE state.
     */
    public static class ServiceMessageMenuData {
        private final IconState iconState;
        private final int messageCount;
        private final int infoCount;

        public ServiceMessageMenuData() {
            iconState = IconState.NONE;
            messageCount = 0;
            infoCount = 0;
        }

        public ServiceMessageMenuData(IconState iconState, int messageCount, int infoCount) {
            this.iconState = iconState;
            this.messageCount = messageCount;
            this.infoCount = infoCount;
        }

        public int getInfoCount() {
            return infoCount;
        }

        public boolean isAlert() {
            return iconState == IconState.ALERT;
        }

        // The info count is not part of equality
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ServiceMessageMenuData)) {
                return false;
            }
            ServiceMessageMenuData other = (ServiceMessageMenuData) o;
            // Only icon state and message count are compared, so (ALERT, 3, 2) equals (ALERT, 3,
            // 0).
            return iconState == other.iconState && messageCount == other.messageCount;
        }

        public enum IconState {
            ALERT,
            NOTIFICATION,
            NONE
        }
    }
}

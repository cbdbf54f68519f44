package fi.welnevik.util;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import fi.welnevik.domain.PushSubscription;

import java.util.List;

/** The push-subscription table's queries (Room generates PushSubscriptionDao_Impl from them). */
@Dao
public interface PushSubscriptionDao {
    @Query("SELECT * FROM pushsubscriptions")
    List<PushSubscription> getAll();

    /** A stored row with the same category id is replaced. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PushSubscription> subscriptions);

    @Query("UPDATE pushsubscriptions SET active = 0")
    void deactivateAll();
}

/*
 * Holds a single process-wide Room database for push subscriptions and exposes its DAO.
 * getInstance builds it lazily, using double-checked locking on the volatile field and the
 * application context. closeInstance closes it and clears the field, so the next getInstance opens
 * a new one. clearAllData empties every table and logs instead of throwing on failure.
 */
package fi.welnevik.util;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import fi.welnevik.domain.PushSubscription;

@Database(entities = {PushSubscription.class}, version = 1, exportSchema = false)
public abstract class PushSubscriptionRoomDatabase extends RoomDatabase {
    private static volatile PushSubscriptionRoomDatabase instance;

    public abstract PushSubscriptionDao pushSubscriptionDao();

    public static void clearAllData(Context context) {

        try {
            PushSubscriptionRoomDatabase roomDatabase = PushSubscriptionRoomDatabase.getInstance(context);

            // clearAllTables asserts it is not on the main thread, so a call from the UI thread
            // ends in the catch block.
            roomDatabase.clearAllTables();

        } catch (Exception e) {
            Log.d("PushSubDatabase", "Failed to clear all tables " + Log.getStackTraceString(e));
        }
    }

    public static void closeInstance() {
        if(instance != null && instance.isOpen()) {
            Log.d("PushSubDatabase", "Closing database connection");
            instance.close();
        }

        instance = null;
    }

    public static PushSubscriptionRoomDatabase getInstance(Context context) {
        if(instance == null) {
            synchronized (PushSubscriptionRoomDatabase.class) {
                if(instance == null) {
                    // A version change without a migration drops and recreates the tables, losing
                    // the stored subscriptions.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            PushSubscriptionRoomDatabase.class, "push_subscription_database")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }

        return instance;
    }
}

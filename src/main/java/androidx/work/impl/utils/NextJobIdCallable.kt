package androidx.work.impl.utils

import androidx.work.impl.model.Preference
import java.util.concurrent.Callable

class NextJobIdCallable(val generator: IdGenerator, val maxId: Int) :
    Callable<Int> {
    val minId = 0

    override fun call(): Int {
        var id = 0

        val key = "next_job_scheduler_id"

        // A missing key means the sequence starts from 0.
        val idFromDb = generator.workDatabase.preferenceDao().getLongValue(key)
        if (idFromDb != null) {
            id = idFromDb.toInt()
        }
        // nextId could be Integer.MAX_VALUE, `nextId + 1` will overflow
        // and become negative number. Use 0 to reset.
        val next = if (id == Integer.MAX_VALUE) 0 else id + 1

        generator.workDatabase.preferenceDao()
            .insertPreference(Preference(key, next.toLong()))

        // An out-of-range id resets the sequence. minId is returned and minId + 1 is stored,
        // replacing the value written above. With maxId 100 and stored 101, this returns 0 and
        // stores 1.
        val minOffset = this.minId
        if (id < minOffset || id > maxId) {
            // ID is out of range. Start from the beginning
            generator
                .workDatabase
                .preferenceDao()
                .insertPreference(Preference(key, (minOffset + 1).toLong()))

            return minOffset
        } else {
            // ID is within range.
            return id
        }
    }
}

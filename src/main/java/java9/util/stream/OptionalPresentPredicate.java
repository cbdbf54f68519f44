/*
 * Predicate that reports whether an optional value holds a value, with kind choosing the type: 0
 * for OptionalInt, 1 for OptionalLong, anything else for OptionalDouble.
 */
package java9.util.stream;

import java9.util.OptionalDouble;
import java9.util.OptionalInt;
import java9.util.OptionalLong;
import java9.util.function.Predicate;

public final class OptionalPresentPredicate implements Predicate {
    public final int kind;

    public OptionalPresentPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object t) {
        // An argument of a type other than the one the kind expects fails the cast with
        // ClassCastException.
        switch (this.kind) {
            case 0:
                return ((OptionalInt) t).isPresent;
            case 1:
                return ((OptionalLong) t).isPresent;
            default:
                return ((OptionalDouble) t).isPresent;
        }
    }
}

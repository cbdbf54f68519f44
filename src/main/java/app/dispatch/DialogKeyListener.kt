/*
 * Routes Android dialog key events to one of several dialog classes, picked by an integer type
 * code given at construction. Each branch casts target to its class and acts only on a back-key
 * release (ACTION_UP), either by checking directly or through the shared helper b_2.g. Some
 * branches then record an event through f.j before calling into the dialog. The Boolean result
 * tells the dialog whether the key was consumed.
 */
package app.dispatch

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Back-key handler shared by several consent dialogs.
 *
 * @param type selects which dialog class [target] is and how the key is handled.
 */
class DialogKeyListener(
    val target: Any,
    val type: Int
) : DialogInterface.OnKeyListener {

    /**
     * Returning true consumes the key. Returning false lets the dialog go on with its own default
     * key handling. The matching ACTION_DOWN never triggers an action here, so it always passes
     * through unhandled, except in the branches that always return true.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // A target that is not the class its branch expects makes the cast throw
        // ClassCastException.
        return when (type) {
            0 -> {
                val dialogFragment = target as a.a.a.a.b.d.c.e_2
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    dialogFragment.Q0()
                }
                false
            }

            1 -> {
                val dialogFragment = target as a.a.a.a.b.h.b_2
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    // The configuration decides whether back dismisses, closes or is ignored.
                    val pb = dialogFragment.K0
                    // A null K0, or the back-disabled flag being set, skips this block and drops
                    // through to the event at 43, which returns false.
                    if (pb != null && !pb.isBannerBackButtonDisabled) {
                        val pb2 = dialogFragment.K0!!
                        if (pb2.isBannerBackButtonDisMissUI) {
                            dialogFragment.Q0("Banner - Back", false)
                        } else if (dialogFragment.K0!!.isBannerBackButtonCloseBanner) {
                            dialogFragment.Q0("Banner - Close", true)
                        } else {
                            // With neither the dismiss flag nor the close flag set, the key is
                            // left unconsumed and no event is recorded.
                            return false
                        }
                        // Either Q0 call consumes the key. The dismiss flag wins when both flags
                        // are set.
                        return true
                    }
                    // Builds an event with code 18 and the label "Banner - Back", then passes it
                    // along with J0 to f.j.
                    val consentEvent = a.a.a.a.a.b.b_2(18)
                    consentEvent.d = "Banner - Back"
                    a.a.a.a.b.b.f.j(consentEvent, dialogFragment.J0)
                }
                false
            }

            2 -> {
                val dialogFragment = target as a.a.a.a.b.h.c_2
                // Branches 2, 3, 6 and 8 delegate the key test to b_2.g instead of checking the
                // back-key release inline.
                if (a.a.a.a.b.i.b_2.g(keyCode, event)) {
                    dialogFragment.F0()
                    // W0.b() runs only after F0() returns.
                    dialogFragment.W0.b()
                }
                false
            }

            3 -> {
                val dialogFragment = target as a.a.a.a.b.h.d
                if (a.a.a.a.b.i.b_2.g(keyCode, event)) {
                    dialogFragment.F0()
                }
                false
            }

            4 -> {
                val dialogFragment = target as a.a.a.a.b.h.e_2
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogFragment.F0()
                    // The safe call skips m(4) when m1 is null, and F0() has still run.
                    dialogFragment.m1?.m(4)
                }
                false
            }

            5 -> {
                val dialogFragment = target as a.a.a.a.b.h.f
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    a.a.a.a.b.b.f.j(
                        a.a.a.a.a.b.b_2(6),
                        dialogFragment.i1
                    )
                    dialogFragment.O0(2, true)
                    // The key is consumed only on back release. Every other key and action returns
                    // false.
                    true
                } else false
            }

            6 -> {
                val dialogFragment = target as a.a.a.a.b.h.g_2
                if (a.a.a.a.b.i.b_2.g(keyCode, event)) {
                    // R0 is copied into S0 before F0() is called, so F0 already sees the updated
                    // S0.
                    dialogFragment.S0 = dialogFragment.R0
                    dialogFragment.F0()
                }
                false
            }

            7 -> {
                val dialogFragment = target as a.a.a.a.b.h.h_2
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    dialogFragment.e()
                    true
                } else false
            }

            8 -> {
                val dialogFragment = target as a.a.a.a.b.h.k_2
                if (a.a.a.a.b.i.b_2.g(keyCode, event)) {
                    dialogFragment.S0 = dialogFragment.R0
                    dialogFragment.F0()
                }
                false
            }

            9 -> {
                // Always consumes the key event.
                val dialogFragment = target as a.a.a.a.b.h.l_2
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    dialogFragment.F0()
                }
                true
            }

            10 -> {
                // Always consumes the key event.
                val dialogFragment = target as a.a.a.a.b.h.m_2
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    dialogFragment.V0.a(a.a.a.a.a.b.b_2(6))
                    dialogFragment.F0()
                    dialogFragment.R0?.m(6)
                }
                true
            }

            11 -> {
                val dialogFragment = target as a.a.a.a.b.h.n
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    a.a.a.a.b.b.f.j(
                        a.a.a.a.a.b.b_2(13),
                        dialogFragment.J0
                    )
                    // f.j receives the code-13 event before m(3) is called.
                    dialogFragment.m(3)
                    true
                } else false
            }

            else -> {
                // Covers type 12 and every other value not matched above, including negative ones.
                val dialogFragment = target as a.a.a.a.b.h.u
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogFragment.F0()
                    dialogFragment.x1?.b()
                }
                false
            }
        }
    }
}

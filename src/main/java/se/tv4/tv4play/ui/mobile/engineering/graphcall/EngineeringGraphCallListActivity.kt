/*
 * Shows the logged GraphQL calls in a list, newest first, and lets the user copy a call to the
 * clipboard by long-pressing it. The log service is injected via Koin, and the adapter is built
 * with three copy callbacks. onCreate inflates the view binding, attaches the adapter and submits
 * the list once.
 */
package se.tv4.tv4play.ui.mobile.engineering.graphcall

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.Toast
import org.koin.android.ext.android.inject
import se.tv4.tv4playtab.databinding.ActivityEngineeringGraphCallListBinding

class EngineeringGraphCallListActivity : Activity() {

    private lateinit var binding: ActivityEngineeringGraphCallListBinding
    private val logService: EngineeringGraphCallLogService by inject()
    /**
     * The callbacks look up the clipboard only when a long press happens. The cell callback copies
     * the whole Response through the data class toString, which includes every field, while the
     * other two copy just the query text or just the response text.
     */
    private val adapter = EngineeringGraphCallAdapter(
        onGraphCallCellLongPress = {
            val clipboardManager =  getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val abc = ClipData.newPlainText("graphql_call", it.toString())
            clipboardManager.setPrimaryClip(abc)
            Toast.makeText(this, "Graph call copied", Toast.LENGTH_SHORT).show()
        },
        onGraphCallQueryLongPress = {
            val clipboardManager =  getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val abc = ClipData.newPlainText("graphql_query", it.operationQuery)
            clipboardManager.setPrimaryClip(abc)
            Toast.makeText(this, "Graph query copied", Toast.LENGTH_SHORT).show()
        },
        onGraphCallResponseLongPress = {
            val clipboardManager =  getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val abc = ClipData.newPlainText("graphql_response", it.response)
            clipboardManager.setPrimaryClip(abc)
            Toast.makeText(this, "Graph response copied", Toast.LENGTH_SHORT).show()
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEngineeringGraphCallListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.graphCallList.adapter = adapter

        // asReversed gives a reversed view of the log, so the most recently appended call appears
        // at the top; the list is submitted only here, in onCreate.
        adapter.submitList(logService.graphCalls.asReversed())
    }
}

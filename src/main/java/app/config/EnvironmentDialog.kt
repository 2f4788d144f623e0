/*
 * Fetches user settings from TvApiService and lists them as "key : value" rows in a dialog.
 * Construction injects the dependencies and starts the load in the given scope right away.
 * Creating the object is therefore enough to show the dialog once data arrives. If the fetch
 * result yields no data, no dialog appears.
 */
package app.config

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.stopmarker.TvApiService
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.getData
import app.di.DimenIds
import app.ui.extensions.applyPadding
import app.ui.extensions.inflate
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.di.ResourceIds
import app.di3.Translator
import app.ui.ListDividerDecoration

class EnvironmentDialog(private val context: Context, private val scope: CoroutineScope) {
    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var transaction: TvApiService

    /**
     * Injection must come before loadEnvironment, because the launched coroutine uses transaction
     * and the display step uses translator, and both are lateinit.
     */
    init {
        ExApplication.appComponent().injectEnvironmentDialog(this)

        loadEnvironment()
    }

    private fun showEnvironment(env: List<Pair<String, Any>>) {
        AlertDialog.Builder(context).run {
            val view = View.inflate(context, ResourceIds.dialogEnvironment, null)
            setView(view)
            val padding = context.resources.getDimensionPixelSize(DimenIds.dialogPadding)
            (view as? RecyclerView)?.apply {
                applyPadding(padding)
                layoutManager = LinearLayoutManager(context)
                adapter = EnvAdapter(env)
                addItemDecoration(ListDividerDecoration(context))
            }
            setPositiveButton(translator.translate("sg.ui.action.ok")) { di, _ -> di.dismiss() }
            // run returns the created dialog, which is then shown. OK only dismisses it.
            create()
        }.show()
    }

    private fun loadEnvironment() {
        scope.launch {
            transaction.fetchUserSettings().getData()?.toList()?.let(this@EnvironmentDialog::showEnvironment)
        }
    }

    private class EnvAdapter(private val env: List<Pair<String, Any>>) :
        RecyclerView.Adapter<EnvAdapter.EnvViewHolder>() {

        override fun getItemCount(): Int {
            return env.size
        }

        override fun onBindViewHolder(holder: EnvViewHolder, position: Int) {
            val (key, value) = env[position]
            holder.bind(key, value)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnvViewHolder {
            return EnvViewHolder(parent)
        }

        class EnvViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(parent.inflate(ResourceIds.itemEnvironment)) {
            /**
             * For example, the pair ("lang", "en") renders as "lang : en". The value is printed
             * through its toString.
             */
            fun bind(key: String, value: Any) {
                (itemView as? TextView)?.text = "$key : $value"
            }
        }
    }
}

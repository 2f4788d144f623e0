/*
 * Wraps the platform ArrayAdapter so each row shows loginViewFactory's label for its LoginType in
 * place of the default text.
 */
package app.norvator.tv.norvator.login

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import di.LoginType
import di.LoginViewFactory

/** The login types of the chooser dialog, each shown by its translated name. */
class LoginTypeAdapter(
    context: Context,
    resource: Int,
    loginTypes: List<LoginType>,
    private val loginViewFactory: LoginViewFactory,
) : ArrayAdapter<LoginType>(context, resource, loginTypes) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // The label is set only when the row's root is a TextView. Any other root keeps what
        // ArrayAdapter wrote.
        getItem(position)?.let { (view as? TextView)?.text = loginViewFactory.labelFor(it) }
        return view
    }
}

package loginflow

import javax.inject.Inject
import main.TvMainView

/**
 * Back from the list of devices to remove: the refused pairing is given up and the login starts
 * over on the same screen.
 */
class BackFromLoginUseCase @Inject constructor() {

    fun execute(view: TvMainView) {
        view.startLogin()
    }
}

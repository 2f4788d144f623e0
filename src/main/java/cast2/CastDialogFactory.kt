/*
 * Builds CastMenuPopup instances tied to one activity. That activity serves as the context, the
 * source of the layout inflater and the lifecycle owner. getWindowManager fetches the window
 * manager from the same activity, and callers pass it into createCastDialog.
 */
package cast2

import android.content.Context
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.di3.Translator

class CastDialogFactory(
    private val activity: AppCompatActivity
) {

    fun createCastDialog(
        castDeviceController: CastDeviceController,
        windowManager: WindowManager,
        translator: Translator
    ): CastMenuPopup {
        return CastMenuPopup(
            context = activity,
            windowManager = windowManager,
            layoutInflater = activity.layoutInflater,
            viewLifecycleOwner = activity,
            castDeviceController = castDeviceController,
            translator = translator
        )
    }

    fun getWindowManager(): WindowManager {
        // The cast is unchecked. WINDOW_SERVICE gives this activity's window manager.
        return activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

}

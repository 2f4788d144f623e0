package app.transform

import android.graphics.Bitmap
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation

/** Runs the given bitmap transformations one after the other, in order. */
class CombinedTransformation(vararg transformations: Transformation<Bitmap>) : Transformation<Bitmap> by MultiTransformation(*transformations)

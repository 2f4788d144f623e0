package app.norvator.tv.norvator.ds.models.choose_option

import app.norvator.tv.norvator.model.settings.RestrictionType

/**
 * A streaming quality the user can allow on mobile data: its translation keys, the bitrate limit
 * ([quality], bits per second, 0 for none) and whether it is the one chosen ([actual]).
 */
sealed class OptionModel(
    val type: RestrictionType,
    val title: String,
    val desc: String,
    val quality: Int,
    val actual: Boolean,
) {
    class OptionLow(quality: Int, actual: Boolean) :
        OptionModel(RestrictionType.LOW, "sg.ui.mobiledata.low", "sg.ui.mobiledata.low.desc", quality, actual)

    class OptionAverage(quality: Int, actual: Boolean) :
        OptionModel(RestrictionType.AVERAGE, "sg.ui.mobiledata.average", "sg.ui.mobiledata.average.desc", quality, actual)

    class OptionBetter(quality: Int, actual: Boolean) :
        OptionModel(RestrictionType.BETTER, "sg.ui.mobiledata.better", "sg.ui.mobiledata.better.desc", quality, actual)

    class OptionBest(quality: Int, actual: Boolean) :
        OptionModel(RestrictionType.BEST, "sg.ui.mobiledata.best", "sg.ui.mobiledata.best.desc", quality, actual)
}

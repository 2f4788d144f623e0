package activity

/** An activity that fills its own @Inject fields from the application component in onCreate. */
abstract class InjectedActivity : BaseAppActivity()

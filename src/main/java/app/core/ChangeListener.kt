package app.core

/** The listeners a ChangeNotifier tells. */
typealias ChangeListener<T> = controllers.OnDataChangedListener<T>

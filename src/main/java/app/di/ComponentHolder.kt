package app.di

import component.ComponentInstance

object ComponentHolder {
    /**
     * Built once on first access to ComponentHolder, and every getInstance() call returns it.
     */
    private val instance = ComponentInstance()

    fun getInstance(): ComponentInstance = instance
}

/*
 * Wraps any Boolean flow and hands collection straight to it, unchanged.
 */
package app.di.core

import kotlinx.coroutines.flow.Flow

class DelegatingBooleanFlow(flow: Flow<Boolean>) : Flow<Boolean> by flow

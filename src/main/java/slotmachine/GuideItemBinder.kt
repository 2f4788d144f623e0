/*
 * Single-method contract every guide row holder implements for binding.
 */
package slotmachine

interface GuideItemBinder {
    fun bind(item: SlotMachineGuideProgramItem)
}

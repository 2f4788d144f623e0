/*
 * Result of the member picker: success flag and chosen member id.
 */
package app.injection2

class MemberPickResult(private val isSuccess: Boolean, val selectedMember: String?)

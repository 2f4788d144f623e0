package app.norvator.tv.norvator.model.account

/** Who and what is watching, as the ad and statistics sessions describe it. */
interface UserDataProvider {
    val userAccountId: String
    val brandId: String?
    val environment: String?
    val resellerId: String?
    val community: String?
    val deviceModel: String?
    val deviceManufacturer: String?
    val oSVersion: String?
    val applicationVersion: String?
    val userName: String?
    val userGUID: String?
}

package app.norvator.tv.norvator.ds.network.interceptor

import java.io.IOException

/**
 * Thrown from the 401 handling when the server says this device was removed from the account;
 * an IOException, so the failed call reaches its caller as a network failure.
 */
class DeviceRemovedFromAccountException : IOException("Device removed from account")

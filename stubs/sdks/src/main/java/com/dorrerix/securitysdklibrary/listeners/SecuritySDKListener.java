// Stand-in for the maker's security SDK (see SecuritySDK): the captcha step's callback.
package com.dorrerix.securitysdklibrary.listeners;

public interface SecuritySDKListener {
    /** The captcha was passed; the ticket goes with the request it guards. */
    void success(String ticket);
}

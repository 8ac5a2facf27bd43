// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (not available here): the type of
// AppsFlyerLib.init's listener argument. The code passes null and no attribution data is ever
// delivered here, so it declares no methods.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}

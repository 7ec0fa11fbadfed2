// Stand-in for the DaldaRa host SDK's settings object (com.daldara.game.sdk.DaldaRaSdkSetting):
// the plug-in only receives it, so it has no members.
package com.daldara.game.sdk;

public class DaldaRaSdkSetting {
}

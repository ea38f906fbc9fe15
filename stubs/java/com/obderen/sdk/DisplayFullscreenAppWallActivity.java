// Stand-in for the Obderen SDK's full-screen app wall screen: the same placeholder as the popup
// one.
package com.obderen.sdk;

public class DisplayFullscreenAppWallActivity extends DisplayAppWallActivity {
}

// Stand-in for the Tapjoy SDK's TapjoyFeaturedAppObject (type only).
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}

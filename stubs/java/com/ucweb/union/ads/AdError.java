/* Stand-in for the UC Union ads SDK, which is not rebuilt here: it never fills an ad. */
package com.ucweb.union.ads;

public class AdError {
}

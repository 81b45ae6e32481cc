/* Stand-in for the U8 aggregation SDK's pay result (an outside framework not served by any
 * registry); not the real framework. Only named in IU8SDKListener.onPayResult. */
package com.u8.sdk;

public class PayResult {
}

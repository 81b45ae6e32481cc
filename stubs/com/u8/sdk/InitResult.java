/* Stand-in for the U8 aggregation SDK's init result (an outside framework not served by any
 * registry); not the real framework. Only named in IU8SDKListener.onInitResult. */
package com.u8.sdk;

public class InitResult {
}

/* Stand-in for the U8 aggregation SDK's pay plug-in interface (an outside framework not served by
 * any registry); not the real framework. U8Pay hands pay() to the channel's plug-in (OutSeaPay). */
package com.u8.sdk;

public interface IPay {

	void pay(PayParams data);

}

/* Stand-in for the U8 aggregation SDK's pay params (an outside framework not served by any
 * registry); not the real framework. A plain bean: SDKProxy fills it, OutSeaSDK reads it. */
package com.u8.sdk;

/**
 * Holds one order's pay fields with no checks or defaults beyond Java's; extension, buyNum,
 * productDesc, roleName, roleLevel and serverName have setters but no getters here, so they cannot
 * be read back.
 */
public class PayParams {

	private String orderID;
	private String extension;
	private int buyNum;
	private int price;
	private String serverId;
	private String productId;
	private String productName;
	private String productDesc;
	private String roleName;
	private String roleId;
	private int roleLevel;
	private String serverName;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

}

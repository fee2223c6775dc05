/*
 * Carries one purchase in a mutable bean. The game's side (user, server, character, goods, custom
 * parameters) and the store's side (SKU, order id, purchase token, purchase date) sit together.
 * Its accessors store and return values unchanged. BoilerplateMain_ is a public field that callers
 * read and write directly, outside the accessors.
 */
package com.garvitia.android.model;

import custom.BoilerplateMain;

/**
 * One Google purchase and the game order it pays for. BoilerplateMain_ carries the vendor reference
 * that the server gave when the vendors were loaded.
 */
public class Payment {
    /**
     * Null until a caller assigns it; no accessor guards it, so readers must check for null.
     */
    public BoilerplateMain BoilerplateMain_;

    /**
     * Every String field below is null until its setter runs.
     */
    private String userId;
    private String gameOrderId;
    private String serverId;
    private String serverName;
    /**
     * Character level is kept as a String, not a number, so comparing levels needs parsing by the
     * caller.
     */
    private String characterLevel;
    private String characterId;
    private String inGameName;
    private String goodsId;
    private String goodsName;
    private String customParameters;
    private String vendorId;
    private String sku;
    private String orderId;
    private String purchaseToken;
    /**
     * purchaseDate is stored as text; this class neither parses nor formats it.
     */
    private String purchaseDate;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getGameOrderId() { return gameOrderId; }
    public void setGameOrderId(String gameOrderId) { this.gameOrderId = gameOrderId; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getCharacterLevel() { return characterLevel; }
    public void setCharacterLevel(String characterLevel) { this.characterLevel = characterLevel; }
    public String getCharacterId() { return characterId; }
    public void setCharacterId(String characterId) { this.characterId = characterId; }
    public String getInGameName() { return inGameName; }
    public void setInGameName(String inGameName) { this.inGameName = inGameName; }
    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public String getCustomParameters() { return customParameters; }
    public void setCustomParameters(String customParameters) { this.customParameters = customParameters; }
    public String getVendorId() { return vendorId; }
    public void setVendorId(String vendorId) { this.vendorId = vendorId; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getPurchaseToken() { return purchaseToken; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public String getPurchaseDate() { return purchaseDate; }
    public void setPurchaseDate(String purchaseDate) { this.purchaseDate = purchaseDate; }
}

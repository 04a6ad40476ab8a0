package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One ticket kind of an event schedule. Serializable because ticket maps travel in intents;
 * Gson also reads and writes it for the ticket editor and the posted event.
 * multiple is the step the buyer's count grows by and maxcount the most one booking may take.
 */
public class TicketType implements Serializable {
    String ticketid;
    String type;
    String comment;
    int price;
    int quantity;
    int multiple;
    int maxcount;

    public String getTicketid() {
        return ticketid;
    }

    public void setTicketid(String ticketid) {
        this.ticketid = ticketid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getMultiple() {
        return multiple;
    }

    public int getMaxcount() {
        return maxcount;
    }

    /**
     * A null input gives null. Each field is read from the key of the same name.
     */
    public static TicketType getNewInstance(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TicketType ticketType = new TicketType();
        ticketType.ticketid = JsonUtils.getString(jsonObject, "ticketid");
        ticketType.type = JsonUtils.getString(jsonObject, "type");
        ticketType.comment = JsonUtils.getString(jsonObject, "comment");
        ticketType.price = JsonUtils.getInteger(jsonObject, "price");
        ticketType.quantity = JsonUtils.getInteger(jsonObject, "quantity");
        ticketType.multiple = JsonUtils.getInteger(jsonObject, "multiple");
        ticketType.maxcount = JsonUtils.getInteger(jsonObject, "maxcount");
        return ticketType;
    }
}

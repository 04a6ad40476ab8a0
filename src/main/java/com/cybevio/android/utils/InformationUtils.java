/*
 * Builds app data objects from other data types. ChatInfo becomes a UserInfo or an ObjectType by
 * going through JSON, while GroupEvent, PlaceType, ArtistType, ChannelTopic and EventTopics are
 * copied field by field into a fresh ObjectType. Each field-by-field builder stores the source id
 * as text, tags the result with a fixed type string and sets totalcount to 0.
 */
package com.cybevio.android.utils;

import com.google.gson.Gson;
import com.cybevio.android.datatypes.ArtistType;
import com.cybevio.android.datatypes.ChannelTopic;
import com.cybevio.android.datatypes.ChatInfo;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.GroupEvent;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.PlaceType;
import com.cybevio.android.datatypes.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationUtils {


    /**
     * Fields carry over only where the JSON form of ChatInfo uses the names that UserInfo reads;
     * the result of AppUtils.createFromJson is cast, so it must be a UserInfo.
     */
    public static UserInfo createUserInfo(ChatInfo datainfo) {

        UserInfo info = (UserInfo) AppUtils.createFromJson(
                AppUtils.convertToJson(datainfo), UserInfo.class);
        return info;
    }


    public static ObjectType createObjectInfo(ChatInfo chatInfo) {

        // Gson serializes the ChatInfo and org.json reparses it for ObjectType.getNewInstance; if
        // that parse throws JSONException, the error is logged and null is returned.
        String json = new Gson().toJson(chatInfo);
        ObjectType info = null;
        try {

            info = ObjectType.getNewInstance(new JSONObject(json));
        } catch (JSONException e) {
            Logger.writeException(e);
        }
        return info;
    }

    public static ObjectType createObjectInfo(GroupEvent event) {

        ObjectType objectType = new ObjectType();
        objectType.setName(event.getName());
        // Concatenating with an empty string turns the id into its text form, so an id of 42 is
        // stored as "42".
        objectType.setEuid("" + event.getEuid());
        objectType.setType("euid");
        objectType.setTotalcount(0);
        return objectType;
    }


    public static ObjectType createObjectInfo(PlaceType event) {

        ObjectType objectType = new ObjectType();
        objectType.setName(event.getLabel());
        objectType.setEuid("" + event.getId());
        // Places get the type "nvid"; unlike the GroupEvent builder, this one also copies the
        // comment count, rating and review count.
        objectType.setType("nvid");
        objectType.setTotalcount(0);

        objectType.setCommentcount(event.getCommentcount());
        objectType.setRating(event.getRating());
        objectType.setReviewcount(event.getReviewcount());
        return objectType;
    }

    public static ObjectType createObjectInfo(ArtistType event) {

        ObjectType objectType = new ObjectType();
        objectType.setName(event.getLabel());
        objectType.setEuid("" + event.getId());
        objectType.setType("lmid");
        objectType.setTotalcount(0);


        objectType.setCommentcount(event.getCommentcount());
        objectType.setRating(event.getRating());
        objectType.setReviewcount(event.getReviewcount());

        return objectType;
    }

    public static ObjectType createObjectInfo(ChannelTopic event) {

        ObjectType objectType = new ObjectType();
        objectType.setName(event.getLabel());
        objectType.setEuid("" + event.getId());
        objectType.setType("tpid");
        objectType.setTotalcount(0);

        objectType.setCommentcount(event.getCommentcount());
        objectType.setRating(event.getRating());
        objectType.setReviewcount(event.getReviewcount());
        return objectType;
    }

    public static ObjectType createObjectInfo(EventTopics event) {

        ObjectType objectType = new ObjectType();
        objectType.setName(event.getLabel());
        objectType.setEuid("" + event.getId());
        // EventTopics and ChannelTopic share the type "tpid", so the resulting ObjectType does not
        // record which of the two it came from.
        objectType.setType("tpid");
        objectType.setTotalcount(0);

        objectType.setCommentcount(event.getCommentcount());
        objectType.setRating(event.getRating());
        objectType.setReviewcount(event.getReviewcount());

        return objectType;
    }


}

package info.ixvavio.kartushe.app;

public class EndPoints {
    public static final String BASE_URL = "https://kartushe.example/service";

    public static final String LOGIN = BASE_URL + "/user/login";
    /**
     * These two end in a slash, so a segment can be appended directly.
     */
    public static final String Serviceman = BASE_URL + "/serviceman-gcm/";
    public static final String Customer = BASE_URL + "/customer-gcm/";

    public static final String  CHAT_ROOMS = BASE_URL + "/chat_rooms";
    /**
     * The literal _ID_ stays in these strings and is not replaced here.
     */
    public static final String CHAT_THREAD = BASE_URL + "/chat_rooms/_ID_";
    public static final String CHAT_ROOM_MESSAGE = BASE_URL + "/chat_rooms/_ID_/message";

}

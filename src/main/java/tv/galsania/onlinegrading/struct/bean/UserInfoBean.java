/*
 * Plain public-field holder for a user's profile and location data; it has no methods.
 */
package tv.galsania.onlinegrading.struct.bean;

public class UserInfoBean {
    public int sex;
    public String country;
    public String nickname;
    public String headimgurl;
    public String openid;
    public String unionid;
    public String province;
    public String city;

}

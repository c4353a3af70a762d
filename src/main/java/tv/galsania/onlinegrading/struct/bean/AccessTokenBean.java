/*
 * Plain public-field holder for access-token data, with no behaviour of its own.
 */
package tv.galsania.onlinegrading.struct.bean;

public class AccessTokenBean {

    public int expireIn;
    public String refresh_token;
    public String openid;
    public String access_token;
    public String scope;
}

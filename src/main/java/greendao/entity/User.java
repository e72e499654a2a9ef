package greendao.entity;

import java.util.Date;

/**
 * 本地保存的登录用户，user_id为服务器的用户id，id为本地主键
 */
public class User {

    private Long id;
    private long user_id;
    private String mobile;
    private String nickname;
    private String avatar;
    private String apiToken;
    private String rcloud_token;
    private String password;
    private String is_doctor;
    private boolean isOnline;
    private Date date;

    public User() {
    }

    public User(Long id, long user_id, String mobile, String nickname, String avatar, String apiToken,
                String rcloud_token, String password, String is_doctor, boolean isOnline, Date date) {
        this.id = id;
        this.user_id = user_id;
        this.mobile = mobile;
        this.nickname = nickname;
        this.avatar = avatar;
        this.apiToken = apiToken;
        this.rcloud_token = rcloud_token;
        this.password = password;
        this.is_doctor = is_doctor;
        this.isOnline = isOnline;
        this.date = date;
    }

    public boolean isDoctor() {
        return "1".equals(is_doctor);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public String getRcloud_token() {
        return rcloud_token;
    }

    public void setRcloud_token(String rcloud_token) {
        this.rcloud_token = rcloud_token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIs_doctor() {
        return is_doctor;
    }

    public void setIs_doctor(String is_doctor) {
        this.is_doctor = is_doctor;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}

/*
 * Holds a user's profile and certification fields, with no logic beyond getters and setters.
 * UserManager saves a whole User as JSON and parses it back on every getUser, so a change made to
 * a returned User is kept only after setUser.
 */
package com.selvolio.xunbao.bean;

/**
 * sex: 1 male, 2 female, 0 unset; type: certification state 0/1/2.
 */
public class User {

    /**
     * UserManager.getUserId reports 0 when no user is stored, so a stored user whose id is 0 can't
     * be told apart from no user there.
     */
    private int id;
    private String nickname;
    /**
     * Defaults to 0, the unset value from the class comment, both for a new User and for stored
     * JSON that lacks the key.
     */
    private int sex;
    private String birthday;
    private float money;
    private String changeimgurl;
    private String headimgurl;
    private String random;
    private String explain;
    private String address;
    /**
     * type and the three string fields after it mirror CertificationInfo's fields of the same
     * names.
     */
    private int type;
    private String name;
    private String mobile;
    private String card;
    private int free;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getChangeimgurl() {
        return changeimgurl;
    }

    public void setChangeimgurl(String changeimgurl) {
        this.changeimgurl = changeimgurl;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }
}

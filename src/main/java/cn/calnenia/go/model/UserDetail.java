/*
 * Read-only user profile with identity, demographic, education and guide-related fields. Gender is
 * an int code: SEX_MALE 0 and SEX_FEMALE 1 match positions in NAME_OF_GENDERS, so a user's label
 * is NAME_OF_GENDERS[getSex()]. Any code outside 0 to 1 throws ArrayIndexOutOfBoundsException
 * there.
 */
package cn.calnenia.go.model;

public class UserDetail {
    public static final int SEX_MALE = 0;

    public static final int SEX_FEMALE = 1;

    /**
     * Index-aligned with the SEX_ constants: index 0 gives 男 and index 1 gives 女.
     */
    public static final String[] NAME_OF_GENDERS = new String[]{"男", "女"};


    /**
     * 用户id
     */
    private String userId;

    /**
     * 真实姓名
     */
    private String realName;

    /**
     * 用户昵称
     */
    private String nickname;

    private String phone;

    /**
     * 年龄
     */
    private int age;

    /**
     * Level is a plain int with no getter here.
     */
    private int level;

    /**
     * 用户性别
     */
    private int sex;

    private String country;

    private String headPicture;

    /**
     * 用户所在城市
     */
    private String city;

    private String province;

    /**
     * 用户所属的职业
     */
    private String profession;
    /**
     * 用户学校
     */
    private String school;

    /**
     * 用户教育
     */
    private String education;

    /**
     * A true/false flag read by isGuider(), unlike sex, which is an int code.
     */
    private boolean isGuider;
    /**
     * Language is held as a single string.
     */
    private String language;
    /**
     * 信誉
     */
    private int reputation;
    /**
     * 出生日期
     */
    private String birthday;
    /**
     * 接单比例
     */
    private int receiveRatio;
    private String idCard;
    /**
     * email
     */
    private String email;
    /**
     * 描述
     */
    private String description;
    /**
     * 签名
     */
    private String signature;

    public String getHeadPicture() {
        return headPicture;
    }

    public int getAge() {
        return age;
    }


    /**
     * Returns the raw code rather than a label; map it through NAME_OF_GENDERS to get display
     * text.
     */
    public int getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getEducation() {
        return education;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfession() {
        return profession;
    }

    public String getProvince() {
        return province;
    }

    public String getRealName() {
        return realName;
    }

    public String getSchool() {
        return school;
    }

    public boolean isGuider() {
        return isGuider;
    }

    public String getDescription() {
        return description;
    }
}

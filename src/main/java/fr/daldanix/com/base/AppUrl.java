/*
 * Holds the app's server endpoint URLs as interface constants, which are implicitly public static
 * final. Each value is built by joining BaseUrl and a literal path, so it is a compile-time
 * constant. Some constants hold only a URL prefix, and the caller must add the rest before making
 * a request. Callers read the constants directly, because the interface declares no methods and
 * shares no state.
 */
package fr.daldanix.com.base;

public interface AppUrl {

    /**
     * The base ends in a slash, so each path below is added without a leading one.
     */
    String BaseUrl = "https://api.quiz.example/";

    String MINE = BaseUrl + "my";   //我的的接口

    String FEEDBACK = BaseUrl + "feedback";   //意见反馈的接口

    String FAQ = BaseUrl + "faq";   //FAQ的接口

    String QUESTION_CATEGORY = BaseUrl + "category/fr";   //题库分类接口

    /**
     * This URL ends with an empty remark= query parameter, so the caller must add the remark value
     * after it.
     */
    String QUESTION_CATEGORY_DATA = BaseUrl + "category/noanswer?lang=fr&remark=";   //分类别下未答接口

    String QUESTION_LIST = BaseUrl + "fr";   //题目的接口

    /**
     * This URL ends in a slash, unlike QUESTION_LIST, so the caller adds the rest of the path.
     */
    String QUESTION_DETAIL = BaseUrl + "fr/";   //题目详情的接口

    String REGISTER = BaseUrl +"signup";      //注册的接口

    String REFUND = BaseUrl + "fr/refund";      //快速退费接口

    String GET_RANDOM = BaseUrl + "fr/rand";      //获取随机题接口

    String UPDATE = BaseUrl + "site/update";      //版本升级

    String ALREADY_ANSWER = BaseUrl + "fr/answered";      //已提交的

    String NO_ANSWER = BaseUrl + "fr/noanswer";      //未答

    String RANK = BaseUrl + "fr/rank";      //排行

    String RECOMMEND = BaseUrl + "recommand";      //推荐好友的接口

    String ANSWER_NOTES = BaseUrl + "fr/count";   //answer的接口

    String USERNAME =   BaseUrl +  "username";      //修改自己的姓名

    String SUMMIT_USER_CANNEL_REASONS =   BaseUrl +  "cause_submit";      // 提交用户的注销原因

    String GET_USER_CANCEL =   BaseUrl +  "cause";     //获取用户注销原因

    String REGISTER_CODE =   BaseUrl +  "sms";     //获取短信验证码

    String WRONG_ANSWER = BaseUrl + "fr/wrong";      //错题解析的接口

    String VIP_NOTE = BaseUrl  + "fr/budget";      //VIP理算的接口

    String VIP_PAY = BaseUrl + "fr/pay";      //VIP支付的接口

    String ANSWER_QUESTION = BaseUrl + "fr/answer";      //判对错的接口

    String AVATAR = BaseUrl + "avatar";      //头像上传的接口

    String VIP_MESSAGE = BaseUrl + "fr/vip";      //  获取vip信息

}

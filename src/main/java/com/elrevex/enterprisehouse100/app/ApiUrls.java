/*
 * Builds every server address from one base. Fixed addresses are constants, and the others are
 * static methods that append a path and a query. Free text passes through enc, while numbers and
 * booleans are appended in Java's default string form.
 */
package com.elrevex.enterprisehouse100.app;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Every server address the app calls. The base comes from the system property api.base.url
 * (default: the stand-in server on this machine), read once when this class loads.
 */
public class ApiUrls {
    /**
     * Read once when the class initialises, so a property set later has no effect. It must end in
     * "/", because every path is appended without one.
     */
    public static final String BASE_URL = System.getProperty("api.base.url", "http://127.0.0.1:18080/");

    public static final String USER_INFO = BASE_URL + "user/info";
    public static final String UPDATE_USER = BASE_URL + "user/update";
    public static final String PROMPT_URL = BASE_URL + "prompts";
    public static final String LOGIN_WELFARE = BASE_URL + "welfare/login";
    public static final String COMPANY_SERVICES = BASE_URL + "company/services";

    public static final String UNCOMPLETE_ORDER = BASE_URL + "car/orders/uncomplete";
    public static final String CREATE_CAR_ORDER_URL = BASE_URL + "car/orders";
    public static final String WELFARE_LIST = BASE_URL + "car/welfares";
    public static final String carCollectList = BASE_URL + "car/collects";
    /**
     * The trailing slash expects the caller to append an id.
     */
    public static final String carCollectAddress = BASE_URL + "car/collects/";

    /**
     * Ends in "?page=", so the caller appends the page number.
     */
    public static final String HOTEL_ORDER_LIST = BASE_URL + "hotel/orders?page=";
    public static final String TUANFANG_ORDER_LIST = BASE_URL + "hotel/tuanfang_orders?page=";
    public static final String FLIGHT_ORDER_LIST = BASE_URL + "flight/orders";
    /**
     * Ends in "?", so the caller appends the whole query.
     */
    public static final String INTL_FLIGHT_VERIFY_PRICE = BASE_URL + "intl_flight/verify_price?";
    public static final String INTL_FLIGHT_DOUBLE_ORDER = BASE_URL + "intl_flight/orders";
    public static final String INTL_FLIGHT_INSURANCE = BASE_URL + "intl_flight/insurances";
    public static final String INTL_FLIGHT_SEARCH = BASE_URL + "intl_flight/search";

    /**
     * Constants in this group end in "/", so the caller appends the order number.
     */
    public static final String HOTEL_ORDER_INFO = BASE_URL + "hotel/orders/";
    public static final String PLANE_ORDER_INFO = BASE_URL + "flight/orders/";
    public static final String BUS_ORDER_INFO = BASE_URL + "bus/orders/";
    public static final String RECEPTION_ORDER_INFO = BASE_URL + "reception/orders/";
    public static final String FLIGHT_ORDER_INFO = BASE_URL + "intl_flight/orders/";
    public static final String JD_ORDER_INFO = BASE_URL + "jd/orders/";
    public static final String TRAIN_ORDER_INFO = BASE_URL + "train/orders/";

    public static final String approvalMessage = BASE_URL + "approvals/messages";
    public static final String approvalDefaultUrl = BASE_URL + "approvals/default";
    public static final String approvalCreateUrl = BASE_URL + "approvals";
    public static final String scopeUrl = BASE_URL + "approvals/scope";

    public static final String EXPRESS_ADDRESS = BASE_URL + "express/addresses";
    public static final String EXPRESS_STYLES = BASE_URL + "express/styles";
    public static final String DELIVER_TIMES = BASE_URL + "express/deliver_times";
    public static final String EXPRESS_FILTER = BASE_URL + "express/filter";
    public static final String CREATE_EXPRESS_ORDER = BASE_URL + "express/orders";
    public static final String SAVE_EXPRESS_ADDRESS = BASE_URL + "express/addresses/save";

    public static final String invoiceDetailUrl = BASE_URL + "invoices/summary";
    public static final String INVOICE_EMAIL = BASE_URL + "invoices/emails";
    public static final String INVOICE_CREATE = BASE_URL + "invoices";
    public static final String invoiceHeadUrl = BASE_URL + "invoice_heads";

    /**
     * The caller appends the category after the slash.
     */
    public static final String MESSAGE_CATEGORY = BASE_URL + "messages/category/";
    public static final String READ_ALL_MESSAGE = BASE_URL + "messages/read_all";
    public static final String READ_SINGLE_MESSAGE = BASE_URL + "messages/read";

    /**
     * Encodes as UTF-8, with null sent as empty; for example "a b&c" becomes "a+b%26c". UTF-8 is
     * present on every Java platform, so the checked exception is rethrown unchecked and callers
     * need no try.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getEstimatePriceUrl(int cityId, double startLat, double startLng, double endLat, double endLng,
                                             int rule, int type, int requireLevel, String departureTime) {
        // Start and end points map to flat/flng and tlat/tlng. Doubles print in Java's form, so
        // 39.9 gives "39.9". Only departureTime is encoded.
        return BASE_URL + "car/estimate?city_id=" + cityId + "&flat=" + startLat + "&flng=" + startLng + "&tlat=" + endLat
                + "&tlng=" + endLng + "&rule=" + rule + "&type=" + type + "&require_level=" + requireLevel
                + "&departure_time=" + enc(departureTime);
    }

    /**
     * Date and price are encoded, and usecarType prints as "true" or "false".
     */
    public static String getCompanyRuleUrl(String date, double lng, double lat, int requireLevel, String price, boolean usecarType) {
        return BASE_URL + "car/company_rule?date=" + enc(date) + "&lng=" + lng + "&lat=" + lat + "&require_level=" + requireLevel
                + "&price=" + enc(price) + "&usecar_type=" + usecarType;
    }

    public static String carOrderDetail(boolean polling, String orderNo) {
        // Example: carOrderDetail(true, "A1") gives BASE_URL + "car/orders/A1?polling=true".
        return BASE_URL + "car/orders/" + orderNo + "?polling=" + polling;
    }

    public static String carCancelOrder(String orderNo) {
        return BASE_URL + "car/orders/" + orderNo + "/cancel";
    }

    public static String orderListUrl(int type, int page, int perPage, boolean hideCancelled, boolean inProcessing) {
        // Example: orderListUrl(1, 2, 10, true, false) gives
        // "car/orders?type=1&page=2&per_page=10&hide_cancelled=true&in_processing=false" after the
        // base.
        return BASE_URL + "car/orders?type=" + type + "&page=" + page + "&per_page=" + perPage
                + "&hide_cancelled=" + hideCancelled + "&in_processing=" + inProcessing;
    }

    /**
     * The String type selects this overload, which lists express orders with only a page.
     */
    public static String orderListUrl(String type, int page) {
        return BASE_URL + "express/orders?type=" + type + "&page=" + page;
    }

    public static String jdOrderList(int type, int page, int perPage, boolean showHidden, boolean inProcessing) {
        // Uses show_hidden where the car order list uses hide_cancelled.
        return BASE_URL + "jd/orders?type=" + type + "&page=" + page + "&per_page=" + perPage
                + "&show_hidden=" + showHidden + "&in_processing=" + inProcessing;
    }

    public static String hotelSearchUrl(String city, String arrivalDate, String departureDate, String star, int sort, int price) {
        // City and star are encoded; the dates are appended as given.
        return BASE_URL + "hotel/search?city=" + enc(city) + "&arrival_date=" + arrivalDate + "&departure_date=" + departureDate
                + "&star=" + enc(star) + "&sort=" + sort + "&price=" + price;
    }

    public static String disableOrderUrl(String orderNo) {
        return BASE_URL + "orders/" + enc(orderNo) + "/disable";
    }

    public static String carAppraise(String orderNo) {
        return BASE_URL + "car/orders/" + orderNo + "/appraise";
    }

    public static String carComplain(String orderNo) {
        return BASE_URL + "car/orders/" + orderNo + "/complain";
    }

    public static String EXPRESS_ORDER_INFO(String orderNo) {
        return BASE_URL + "express/orders/" + orderNo;
    }

    public static String approvalDetailUrl(int id) {
        // Gives the same address as approvalUpdateUrl.
        return BASE_URL + "approvals/" + id;
    }

    public static String getApprovalListUrl(String scope, int page) {
        return BASE_URL + "approvals?scope=" + enc(scope) + "&page=" + page;
    }

    public static String approvalList(int page) {
        return BASE_URL + "approvals/pending?page=" + page;
    }

    public static String approvalUpdateUrl(int id) {
        return BASE_URL + "approvals/" + id;
    }

    public static String beyondLimitsUrl(String orderNo) {
        return BASE_URL + "approvals/beyond_limits?order_no=" + enc(orderNo);
    }

    public static String approveUrl(int id) {
        // Gives the same path as agreeUrl, but without a remark.
        return BASE_URL + "approvals/" + id + "/approve";
    }

    public static String remindUrl(int id) {
        return BASE_URL + "approvals/" + id + "/remind";
    }

    public static String rejectUrl(int id) {
        return BASE_URL + "approvals/" + id + "/reject";
    }

    public static String agreeUrl(int id, String remark) {
        // A null remark gives "remark=" with an empty value; the same holds for rejectRemarkUrl
        // and commentUrl.
        return BASE_URL + "approvals/" + id + "/approve?remark=" + enc(remark);
    }

    public static String rejectRemarkUrl(int id, String remark) {
        return BASE_URL + "approvals/" + id + "/reject?remark=" + enc(remark);
    }

    public static String commentUrl(int id, String remark) {
        return BASE_URL + "approvals/" + id + "/comment?remark=" + enc(remark);
    }

    public static String expressAddressListUrl(String type, String keyword, int page) {
        // The type is appended as given, while the keyword is encoded.
        return BASE_URL + "express/addresses?type=" + type + "&keyword=" + enc(keyword) + "&page=" + page;
    }

    public static String companyUseRule(String orderNo) {
        return BASE_URL + "express/company_rule?order_no=" + enc(orderNo);
    }

    public static String promotionsServiceOrder(String serviceType, String kind) {
        // Both values are appended as given.
        return BASE_URL + "promotions?service_type=" + serviceType + "&kind=" + kind;
    }

    public static String invoiceHeadListUrl(int page, int perPage) {
        return BASE_URL + "invoice_heads?page=" + page + "&per_page=" + perPage;
    }

    public static String deleteInvoiceHeadUrl(int id) {
        return BASE_URL + "invoice_heads/" + id;
    }

    public static String invoiceOrderListUrl(int page, int perPage) {
        // The page and page size are appended as numbers.
        return BASE_URL + "invoices?page=" + page + "&per_page=" + perPage;
    }

    public static String invoiceInfoUrl(String orderNo) {
        return BASE_URL + "invoices/" + enc(orderNo);
    }

    public static String getInvoiceOrderListUrl(String orderNo, int page, int perPage) {
        return BASE_URL + "invoices/orders?order_no=" + enc(orderNo) + "&page=" + page + "&per_page=" + perPage;
    }

    public static String messageList(int page) {
        return BASE_URL + "messages?page=" + page;
    }

    public static String locationCityUrl(String lng, String lat) {
        // Coordinates are strings appended as given.
        return BASE_URL + "location/city?lng=" + lng + "&lat=" + lat;
    }

    public static String trainSearchUrl(String from, String to, String date) {
        // All three values are encoded.
        return BASE_URL + "train/search?from=" + enc(from) + "&to=" + enc(to) + "&date=" + enc(date);
    }

    public static final String CONTACTS = BASE_URL + "contacts";

    public static String contactUrl(int id) {
        // Appends the contact id to the CONTACTS path.
        return BASE_URL + "contacts/" + id;
    }

    public static String receptionOrderListUrl(int page, int perPage) {
        // Lists reception orders by page and page size.
        return BASE_URL + "reception/orders?page=" + page + "&per_page=" + perPage;
    }
}

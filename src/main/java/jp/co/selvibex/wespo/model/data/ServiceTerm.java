/*
 * Holds the service terms version string read from the service_term_version key.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

/**
 * サービス利用規約
 */
public final class ServiceTerm extends ApiResponseBase {

    /** サービス利用規約のバージョン */
    @SerializedName("service_term_version")
    private String serviceTermVersion;

    /**
     * Starts the version as an empty string instead of null, so a response without the key still
     * gives a non-null value when Gson builds the object through this constructor.
     */
    public ServiceTerm() {
        this.serviceTermVersion = "";
    }

    public final String getServiceTermVersion() {
        return this.serviceTermVersion;
    }

    public final void setServiceTermVersion(String serviceTermVersion) {
        this.serviceTermVersion = serviceTermVersion;
    }
}

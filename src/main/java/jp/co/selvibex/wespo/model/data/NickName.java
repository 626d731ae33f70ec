/*
 * Response holding one nickname; the empty-string initializer survives when the key is absent, but
 * an explicit JSON null sets null.
 */
package jp.co.selvibex.wespo.model.data;

import com.google.gson.annotations.SerializedName;

public final class NickName extends ApiResponseBase {
    @SerializedName("nickname")
    private String nickname = "";

    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }
}

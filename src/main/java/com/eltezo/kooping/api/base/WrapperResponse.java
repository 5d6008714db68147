/*
 * Response envelope with payload d, message m and status code c; Lombok @Data supplies the
 * getters.
 */
package com.eltezo.kooping.api.base;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class WrapperResponse<T> {
    @SerializedName("d")
    private T d;
    @SerializedName("m")
    private String m;
    @SerializedName("c")
    private Long c;
}

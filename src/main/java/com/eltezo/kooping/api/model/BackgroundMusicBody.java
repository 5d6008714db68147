package com.eltezo.kooping.api.model;

import lombok.Data;

/**
 * The account's background music. No caller reads a field of it yet.
 */
@Data
public class BackgroundMusicBody {
}

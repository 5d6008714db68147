/*
 * Built from a DirectionParams value, but holds no fields of its own.
 */
package app.media;

import com.eltezo.kooping.program.component.DirectionParams;

public class DirectionConfig {

    public DirectionConfig(DirectionParams directionParams) {

    }
}

/*
 * Plain record for one entry of a file listing. Lombok generates accessors, equality and an
 * all-fields constructor whose parameters follow the field declaration order.
 */
package app.pan;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public
class ItemData {

    public boolean isDir;

    public int folderType;

    public String fileType;

    public String url;

    public String cover;

    public String name;

    public String pid;

    public int videoDuration;

    public String panoType;

    public String panoId;

    public boolean local;

    public int status;

    public String fileId;

    public String fileKey;
}

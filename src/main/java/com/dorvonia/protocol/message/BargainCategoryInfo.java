/*
 * Holds one category entry of id, name and icon URL, read from an encrypted JSON string that parse
 * decrypts and then maps with Json. Setters return this for chaining.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class BargainCategoryInfo extends Result {
    public int id;
    public String name;
    public String icon_url;

    /**
     * Exceptions from decryption or mapping propagate to the caller.
     */
    public static BargainCategoryInfo parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        BargainCategoryInfo ins = Json.parse( s, BargainCategoryInfo.class );
        return ins;
    }

    public BargainCategoryInfo setId(int s) {
        this.id = s;
        return this;
    }

    public int getId() {  
        return this.id;
    }

    public BargainCategoryInfo setName(String s) {
        this.name = s;
        return this;
    }

    public String getName() {  
        return this.name;
    }

    public BargainCategoryInfo setIconUrl(String s) {
        this.icon_url = s;
        return this;
    }

    public String getIconUrl() {  
        return this.icon_url;
    }

}

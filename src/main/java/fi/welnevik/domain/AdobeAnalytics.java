/*
 * Groups analytics fields for an ad or video: identifiers and category strings, a
 * StandardVideoMetadata block, and a free-form string map. The nested objects are created when
 * their holders are created, so on a fresh instance they are never null.
 */
package fi.welnevik.domain;

import java.util.HashMap;

public class AdobeAnalytics {
    public Data data = new Data();

    public class Data {
        public String AD_ID;
        public String AD_NAME;
        public String AD_LENGTH;
        public String type;
        public String main_cat_title;
        public String cat_title;
        public String update_time;

        public StandardVideoMetadata standardVideoMetadata = new StandardVideoMetadata();
        public HashMap<String, String> customVideoMetadata = new HashMap<>();

        public class StandardVideoMetadata {
            public String EPISODE;
            public String SEASON;
            public String NETWORK;
            public String SHOW;
            public String GENRE;
        }
    }
}

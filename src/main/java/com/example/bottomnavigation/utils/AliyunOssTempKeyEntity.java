/*
 * Temporary OSS credentials and their expiry, stored as JSON by MyCache.
 */
package com.example.bottomnavigation.utils;

import java.util.Date;

public class AliyunOssTempKeyEntity {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public Date expiration;
}

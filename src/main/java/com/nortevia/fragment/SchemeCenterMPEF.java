package com.nortevia.fragment;

/**
 * 方案中心第3页（MPEF）：与公益方案页相同的做法、布局和适配器，列出UrlAddress.public_scheme的方案
 * （UrlAddress没有别的方案列表接口）
 */
public class SchemeCenterMPEF extends SchemeCenterPEF {
}

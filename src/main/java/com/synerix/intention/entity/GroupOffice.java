package com.synerix.intention.entity;

/**
 * 帖子所属的小组
 */
public class GroupOffice {
}

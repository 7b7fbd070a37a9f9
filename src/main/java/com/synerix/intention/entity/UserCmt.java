package com.synerix.intention.entity;

public class UserCmt {
}

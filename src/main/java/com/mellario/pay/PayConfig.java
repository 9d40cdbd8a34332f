package com.mellario.pay;

public class PayConfig {
	private String name = "skymobipay";
	
	public PayConfig(String n){
		name = n;
	}
	
	public static PayConfig create(String n){
		return new PayConfig(n);
	}
}

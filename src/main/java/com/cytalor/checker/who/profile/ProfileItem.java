/*
 * Plain mutable holder for a person's name, email, user id and photo Uri. Each field starts null
 * and changes only through its setter.
 */
package com.cytalor.checker.who.profile;

import android.net.Uri;

public class ProfileItem {

String name,email,userId;
Uri photoUri;

public Uri getPhotoUri() {
	return photoUri;
}
public void setPhotoUri(Uri photoUri) {
	this.photoUri = photoUri;
}
public void setName(String name)
{
	this.name = name;
}
public String getName()
{
	return name;
}
public void setEmail(String email)
{
	this.email = email;
}
public String getEmail()
{
	return email;
}
public void setUserId(String userId)
{
	this.userId = userId;
}
}

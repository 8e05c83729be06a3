function nameonChange(oldValue, newValue) {
	activity.getObjectByKey('title').setValue('Hello ' + newValue);
}

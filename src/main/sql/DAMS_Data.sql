-- The bundled database (assets/databases/DAMS_Data.db, made from this file by the build with sqlite3).
-- Column order is the order of the positional INSERTs in Model/tbl_*.java; the column names are the
-- ones the code reads with getColumnIndex. The rows are the local copy that a refresh from the
-- server (ItemUrl, ItemValueUrl, ItemValueFieldUrl, ListFieldValueUrl) replaces.
-- Names the code looks rows up by are the values of the *Name / *_Name strings: the resource name
-- without the trailing Name or _Name (CityName -> City, FieldType_int_Name -> FieldType_int).
-- Top-level rows have Parent_ID NULL; category and state IDs are 100 and above.

CREATE TABLE tbl_Item (ID INTEGER PRIMARY KEY, Name TEXT, DisplayName TEXT);
CREATE TABLE tbl_ItemValue (ID INTEGER PRIMARY KEY, Parent_ID INTEGER, Name TEXT, DisplayName TEXT,
  Item_ID INTEGER, Field1 TEXT, Field2 TEXT, Field3 TEXT);
CREATE TABLE tbl_ItemValue_Field (ID INTEGER PRIMARY KEY, Category_ID INTEGER, FieldType_ID INTEGER,
  Parent_ID INTEGER, Name TEXT, DisplayName TEXT, Enabled INTEGER, IsUseFilter INTEGER, OrderIndex INTEGER);
CREATE TABLE tbl_ListFieldValue (ID INTEGER PRIMARY KEY, ItemValue_Field_ID INTEGER, Parent_ID INTEGER,
  Name TEXT, DisplayName TEXT, Enabled INTEGER);
CREATE TABLE tbl_Config (City TEXT);

INSERT INTO tbl_Item VALUES (1, 'City', 'شهر');
INSERT INTO tbl_Item VALUES (2, 'Category', 'دسته‌بندی');
INSERT INTO tbl_Item VALUES (3, 'State', 'محله');
INSERT INTO tbl_Item VALUES (4, 'PriceType', 'نوع قیمت');
INSERT INTO tbl_Item VALUES (5, 'FieldType', 'نوع فیلد');
INSERT INTO tbl_Item VALUES (6, 'Delete', 'دلیل حذف آگهی');
INSERT INTO tbl_Item VALUES (7, 'ReportAd', 'گزارش آگهی');
INSERT INTO tbl_Item VALUES (8, 'ReportShop', 'گزارش فروشگاه');
INSERT INTO tbl_Item VALUES (9, 'FactorAds', 'خدمات آگهی');
INSERT INTO tbl_Item VALUES (10, 'FactorNewShopItem', 'خدمات فروشگاه');
INSERT INTO tbl_Item VALUES (11, 'FactorExtendShopItem', 'تمدید فروشگاه');

-- FieldType values (the FieldType_ID of tbl_ItemValue_Field)
INSERT INTO tbl_ItemValue VALUES (1, NULL, 'FieldType_List', 'لیست', 5, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (2, NULL, 'FieldType_int', 'عدد صحیح', 5, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (3, NULL, 'FieldType_double', 'عدد اعشاری', 5, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (4, NULL, 'FieldType_Text', 'متن', 5, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (5, NULL, 'FieldType_Price', 'قیمت', 5, NULL, NULL, NULL);

-- Cities: Name is the key sent as SearchCityName, DisplayName is shown
INSERT INTO tbl_ItemValue VALUES (10, NULL, 'AllCities', 'همه شهرها', 1, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (11, NULL, 'tehran', 'تهران', 1, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (12, NULL, 'isfahan', 'اصفهان', 1, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (13, NULL, 'shiraz', 'شیراز', 1, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (14, NULL, 'mashhad', 'مشهد', 1, NULL, NULL, NULL);

-- Price types
INSERT INTO tbl_ItemValue VALUES (20, NULL, 'Fixed', 'مقطوع', 4, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (21, NULL, 'Agreement', 'توافقی', 4, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (22, NULL, 'Exchange', 'معاوضه', 4, NULL, NULL, NULL);

-- Reasons for deleting an ad, reporting an ad, reporting a shop (the *_Other row gets a text box)
INSERT INTO tbl_ItemValue VALUES (30, NULL, 'Delete_Sold', 'فروخته شد', 6, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (31, NULL, 'Delete_Cancel', 'منصرف شدم', 6, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (32, NULL, 'Delete_Other', 'سایر موارد', 6, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (40, NULL, 'ReportAd_Wrong', 'اطلاعات نادرست', 7, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (41, NULL, 'ReportAd_Fraud', 'کلاهبرداری', 7, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (42, NULL, 'ReportAd_Other', 'سایر موارد', 7, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (50, NULL, 'ReportShop_Wrong', 'اطلاعات نادرست', 8, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (51, NULL, 'ReportShop_Fraud', 'کلاهبرداری', 8, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (52, NULL, 'ReportShop_Other', 'سایر موارد', 8, NULL, NULL, NULL);

-- Paid extras; Field3 is the title and the description, split by the screens at the label markup
INSERT INTO tbl_ItemValue VALUES (60, NULL, 'FactorAdsLinkUrl', 'لینک به سایت', 9, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">لینک آگهی</label></div><div class="has-text"><label class="label-sm">نشانی سایت شما زیر آگهی نمایش داده می‌شود.</label></div>');
INSERT INTO tbl_ItemValue VALUES (61, NULL, 'FactorAdsVip', 'آگهی ویژه', 9, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">آگهی ویژه</label></div><div class="has-text"><label class="label-sm">آگهی با نشان ویژه بالای فهرست می‌آید.</label></div>');
INSERT INTO tbl_ItemValue VALUES (62, NULL, 'FactorAdsPromotion', 'نردبان', 9, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">نردبان</label></div><div class="has-text"><label class="label-sm">آگهی دوباره اول فهرست قرار می‌گیرد.</label></div>');
INSERT INTO tbl_ItemValue VALUES (63, NULL, 'FactorAdsExtraToShop', 'انتقال به فروشگاه', 9, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">انتقال به فروشگاه</label></div><div class="has-text"><label class="label-sm">آگهی در فروشگاه شما هم دیده می‌شود.</label></div>');
INSERT INTO tbl_ItemValue VALUES (70, NULL, 'FactorNewShopLinkUrl', 'لینک به سایت', 10, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">لینک فروشگاه</label></div><div class="has-text"><label class="label-sm">نشانی سایت شما در صفحه فروشگاه می‌آید.</label></div>');
INSERT INTO tbl_ItemValue VALUES (71, NULL, 'FactorNewShopVip', 'فروشگاه ویژه', 10, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">فروشگاه ویژه</label></div><div class="has-text"><label class="label-sm">فروشگاه با نشان ویژه بالای فهرست می‌آید.</label></div>');
INSERT INTO tbl_ItemValue VALUES (72, NULL, 'FactorNewShopSpecialType', 'قالب ویژه', 10, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">قالب ویژه</label></div><div class="has-text"><label class="label-sm">صفحه فروشگاه با قالب ویژه نمایش داده می‌شود.</label></div>');
INSERT INTO tbl_ItemValue VALUES (73, NULL, 'FactorNewShopItem3', 'فروشگاه سه ماهه', 10, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">ایجاد فروشگاه</label></div><div class="has-text"><label class="label-sm">فروشگاه سه ماه فعال می‌ماند.</label></div>');
INSERT INTO tbl_ItemValue VALUES (74, NULL, 'FactorNewShopItem6', 'فروشگاه شش ماهه', 10, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">ایجاد فروشگاه</label></div><div class="has-text"><label class="label-sm">فروشگاه شش ماه فعال می‌ماند.</label></div>');
INSERT INTO tbl_ItemValue VALUES (75, NULL, 'FactorNewShopItem9', 'فروشگاه نه ماهه', 10, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">ایجاد فروشگاه</label></div><div class="has-text"><label class="label-sm">فروشگاه نه ماه فعال می‌ماند.</label></div>');
INSERT INTO tbl_ItemValue VALUES (76, NULL, 'FactorNewShopItem12', 'فروشگاه یک ساله', 10, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">ایجاد فروشگاه</label></div><div class="has-text"><label class="label-sm">فروشگاه یک سال فعال می‌ماند.</label></div>');
INSERT INTO tbl_ItemValue VALUES (80, NULL, 'FactorExtendShopItem3', 'تمدید سه ماهه', 11, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">تمدید فروشگاه</label></div><div class="has-text"><label class="label-sm">فروشگاه سه ماه دیگر فعال می‌ماند.</label></div>');
INSERT INTO tbl_ItemValue VALUES (81, NULL, 'FactorExtendShopItem6', 'تمدید شش ماهه', 11, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">تمدید فروشگاه</label></div><div class="has-text"><label class="label-sm">فروشگاه شش ماه دیگر فعال می‌ماند.</label></div>');
INSERT INTO tbl_ItemValue VALUES (82, NULL, 'FactorExtendShopItem9', 'تمدید نه ماهه', 11, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">تمدید فروشگاه</label></div><div class="has-text"><label class="label-sm">فروشگاه نه ماه دیگر فعال می‌ماند.</label></div>');
INSERT INTO tbl_ItemValue VALUES (83, NULL, 'FactorExtendShopItem12', 'تمدید یک ساله', 11, NULL, NULL,
  '<div class="has-danger"><label class="label-sm">تمدید فروشگاه</label></div><div class="has-text"><label class="label-sm">فروشگاه یک سال دیگر فعال می‌ماند.</label></div>');

-- Categories: the first ten top-level rows get Home's fixed icons in this order
INSERT INTO tbl_ItemValue VALUES (100, NULL, 'RealEstate', 'املاک', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (101, NULL, 'Vehicles', 'وسایل نقلیه', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (102, NULL, 'Jobs', 'استخدام', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (103, NULL, 'Home', 'لوازم خانگی', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (104, NULL, 'Services', 'خدمات', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (105, NULL, 'Personal', 'وسایل شخصی', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (106, NULL, 'Electronics', 'کالای دیجیتال', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (107, NULL, 'Leisure', 'سرگرمی و فراغت', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (108, NULL, 'Business', 'تجهیزات و صنعتی', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (109, NULL, 'Social', 'اجتماعی', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (110, 100, 'HouseSale', 'فروش مسکونی', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (111, 100, 'HouseRent', 'اجاره مسکونی', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (112, 101, 'Car', 'خودرو', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (113, 101, 'Motorcycle', 'موتورسیکلت', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (114, 103, 'Kitchen', 'آشپزخانه', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (115, 103, 'Furniture', 'مبلمان', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (116, 106, 'Mobile', 'موبایل و تبلت', 2, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (117, 106, 'Computer', 'رایانه', 2, NULL, NULL, NULL);

-- States (neighbourhoods): Parent_ID is the city's ID
INSERT INTO tbl_ItemValue VALUES (200, 11, 'tajrish', 'تجریش', 3, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (201, 11, 'vanak', 'ونک', 3, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (202, 11, 'narmak', 'نارمک', 3, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (210, 12, 'jolfa', 'جلفا', 3, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (211, 12, 'chaharbagh', 'چهارباغ', 3, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (220, 13, 'eram', 'ارم', 3, NULL, NULL, NULL);
INSERT INTO tbl_ItemValue VALUES (230, 14, 'ahmadabad', 'احمدآباد', 3, NULL, NULL, NULL);

-- Custom fields of categories (FieldType_ID: 1 list, 2 int, 3 double, 4 text, 5 price);
-- Model depends on Brand (Parent_ID = the Brand field)
INSERT INTO tbl_ItemValue_Field VALUES (1, 101, 1, NULL, 'Brand', 'برند', 1, 1, 1);
INSERT INTO tbl_ItemValue_Field VALUES (2, 112, 1, 1, 'Model', 'مدل', 1, 1, 2);
INSERT INTO tbl_ItemValue_Field VALUES (3, 101, 2, NULL, 'Year', 'سال ساخت', 1, 1, 3);
INSERT INTO tbl_ItemValue_Field VALUES (4, 100, 2, NULL, 'Area', 'متراژ', 1, 1, 1);
INSERT INTO tbl_ItemValue_Field VALUES (5, 110, 1, NULL, 'Rooms', 'تعداد اتاق', 1, 1, 2);
INSERT INTO tbl_ItemValue_Field VALUES (6, 111, 5, NULL, 'Deposit', 'ودیعه', 1, 1, 3);
INSERT INTO tbl_ItemValue_Field VALUES (7, 116, 4, NULL, 'Color', 'رنگ', 0, 0, 1);

-- Values of the list fields; a Model value's Parent_ID is the Brand value it belongs to
INSERT INTO tbl_ListFieldValue VALUES (1, 1, NULL, 'IranKhodro', 'ایران خودرو', 1);
INSERT INTO tbl_ListFieldValue VALUES (2, 1, NULL, 'Saipa', 'سایپا', 1);
INSERT INTO tbl_ListFieldValue VALUES (10, 2, 1, 'Peugeot206', 'پژو ۲۰۶', 1);
INSERT INTO tbl_ListFieldValue VALUES (11, 2, 1, 'Samand', 'سمند', 1);
INSERT INTO tbl_ListFieldValue VALUES (12, 2, 2, 'Pride', 'پراید', 1);
INSERT INTO tbl_ListFieldValue VALUES (13, 2, 2, 'Tiba', 'تیبا', 1);
INSERT INTO tbl_ListFieldValue VALUES (20, 5, NULL, 'Room1', 'یک خوابه', 1);
INSERT INTO tbl_ListFieldValue VALUES (21, 5, NULL, 'Room2', 'دو خوابه', 1);
INSERT INTO tbl_ListFieldValue VALUES (22, 5, NULL, 'Room3', 'سه خوابه', 1);

INSERT INTO tbl_Config VALUES ('tehran');

{"domainID": "com.syvilia.domain.c"}
